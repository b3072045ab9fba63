/*
 * Fetches a list of rooms through a SearchRequest and delivers it to a single static
 * RecordListener. setRoomsUrl stores the URL, setCallback registers the listener and runs the
 * request at once, and onRequestComplete on the shared instance parses the "rooms" array, filters
 * it by language and hands the result to the listener. openWebPage separately swaps a web page
 * fragment into the main activity.
 */
package app.search.sources;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.oblania.stacksmobile.activities.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.fragments.WebPageFragment;
import app.init.FeatureFlags;
import app.callback.RecordListener;
import app.content.RoomInfo;
import request.BaseRequest2;
import request.EventListener;
import requests.SearchRequest;
import util.JsonUtils;

public class SearchController2 implements EventListener {
    /**
     * The singleton serves only as the request's event listener; all other state is static and
     * shared by every caller.
     */
    private static SearchController2 instance = new SearchController2();

    private static String roomsUrl;
    private static RecordListener callback;


    /**
     * Registering a listener also starts the search with the current rooms URL, so setRoomsUrl must
     * be called first or the request goes out with the previous or a null URL.
     */
    public static void setCallback(RecordListener listener) {
        callback = listener;
        SearchRequest req = new SearchRequest(instance, roomsUrl);
        req.execute();
    }

    public static void openWebPage(String url, Context ctx) {
        // The context must be a MainActivity; any other context makes this cast throw
        // ClassCastException.
        MainActivity activity = (MainActivity) ctx;
        activity.hideProgressDialog();

        Fragment fragment = new WebPageFragment();
        // The target address travels to WebPageFragment in its arguments under the key "url".
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);

        activity.replaceFragment(fragment, true);
    }

    public static void setRoomsUrl(String q) {
        roomsUrl = q;
    }

    @Override
    public void onRequestComplete(BaseRequest2 request, Bundle results) {
        ArrayList<RoomInfo> result = new ArrayList<>();
        JSONObject data = JsonUtils.parse(results.getString("Payload"));
        // When parsing gives null, the listener gets a failure message instead of records.
        // callback is already set here, because setCallback assigns it before sending the request.
        if(data == null) {
            callback.onMessage("Failed to get rooms list.");
            return;
        }
        JSONArray apps = data.optJSONArray("rooms");
        // A missing rooms array is not treated as an error: the listener receives an empty list.
        if(apps != null) {
            for(int i = 0; i < apps.length(); i++) {
                RoomInfo app = new RoomInfo(apps.optJSONObject(i));
                // with other languages hidden, only rooms in the app's language are listed
                if(!FeatureFlags.hideOtherLangRooms() || FeatureFlags.matchesLanguage(app.getLanguage())) {
                    result.add(app);
                }
            }
        }
        // The listener used is whichever one is current when the response arrives, so a
        // setCallback call in between sends this result to the newer listener.
        callback.onRecords(result);
    }

}
