/*
 * Authenticates a user: login, not load, starts a background task. The task POSTs an empty body to
 * the user's path with op=auth and the PIN in a request header. sendPost's Bundle, including any
 * error body, then goes to the callback with this request.
 */
package app.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.account.AccountManager;
import callback2.ResultCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginRequest extends BaseRequest {

    private String userId = "";
    private String pin = "";

    public LoginRequest(ResultCallback callback, String userId, String pin) {
        super(callback);

        this.userId = userId;
        this.pin = pin;
    }

    public void login() {
        new LoginRequest.LoginTask().execute();
    }

    protected String getApiKey() {
        return AccountManager.getProviderCredentials().getUsersApiKey();
    }

    protected String getPath() {
        String inst = AccountManager.getProviderCredentials().getInstitutionCode();
        String path = "/users/" + this.userId + "?op=auth";
        if ((inst != null) && (!inst.isEmpty())) {
            path = path + "&" + "inst=" + inst;
        }
        return path;
    }

    public RequestType getType() {
        return RequestType.LOGIN_REQUEST;
    }

    // ------------------------------- Inner class LoginTask
    private class LoginTask extends AsyncTask<Void, Void, Bundle> {
		 
		@Override
		protected Bundle doInBackground(Void... params) {
            Map<String, String> headers = new LinkedHashMap<String, String>();
            // The PIN travels in this header rather than in the URL or the body; sendPost applies
            // each map entry after its own headers.
            headers.put("Exl-User-Pw", pin);

            // An empty body yields Content-Length 0; the credentials are carried only in headers.
            return sendPost(buildUrl(), "", headers);
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            callback.onResult(LoginRequest.this, bundle);
        }
    }
}
