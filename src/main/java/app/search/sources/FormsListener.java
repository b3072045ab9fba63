/*
 * Fetches the list of forms and reports it to a results listener, and opens a page in the in-app
 * web view. setUrl must run before start, since start builds the request from the stored URL. The
 * single static instance receives the response. The listener stored by start then gets either the
 * filtered list or an error.
 */
package app.search.sources;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.callback.ResultsListener;
import app.fragments.WebPageFragment;
import app.init.FeatureFlags;
import com.oblania.stacksmobile.activities.MainActivity;
import app.content.FormItem;
import request.BaseRequest2;
import request.EventListener;
import requests.FormsRequest;
import util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormsListener  implements EventListener {
    private static FormsListener instance = new FormsListener();
    private static String formsUrl;
    private static ResultsListener listener;

    public static void start(ResultsListener resultsListener) {
        FormsListener.listener = resultsListener;
        FormsRequest request = new FormsRequest(instance, formsUrl);
        request.execute();
    }
    /**
     * context must be a MainActivity, or the cast throws. The progress dialog is hidden before the
     * page replaces the current fragment.
     */
    public static void openUrl(String url, Context context) {
        MainActivity mainActivity = (MainActivity)context;
        mainActivity.hideProgressDialog();
        Fragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        mainActivity.replaceFragment(fragment, true);
    }

    public static void setUrl(String url_path) {
        FormsListener.formsUrl = url_path;
    }


    @Override
    public void onRequestComplete(BaseRequest2 request, Bundle bundle) {
        ArrayList<FormItem> results = new ArrayList<>();
        String payload = bundle.getString("Payload");
        JSONObject response = JsonUtils.parseObject(payload);
        // A payload that does not parse to an object reports an error. A parsed object with no
        // forms array reports an empty list.
        if(response == null) {
            FormsListener.listener.onError("Failed to get forms list.");
        }
        else {

            JSONArray forms = response.optJSONArray("forms");
            if(forms != null) {
                for(int f=0; f < forms.length(); f++) {
                    FormItem form = new FormItem(forms.optJSONObject(f));
                    // Unless forms of other languages are hidden, every form is listed. When they
                    // are, only forms in the app's language are listed.
                    if(!FeatureFlags.hideOtherLangForms()) {
                        results.add(form);
                    }
                    else if(FeatureFlags.matchesLanguage(form.getLanguage())){
                       results.add(form);
                    }
                }
            }
            FormsListener.listener.onResults(results);
        }
    }
}
