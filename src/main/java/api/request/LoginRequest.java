/*
 * Fetches /patron/{id} with a GET signed with the given PIN on a background task, then hands the
 * response bundle to the listener on the main thread.
 */
package api.request;

import android.os.AsyncTask;
import android.os.Bundle;

import app.network.ResultListener;

public class LoginRequest extends ApiRequest {
    private String patronId;
    private String pin;

    public LoginRequest(ResultListener callback, String patronId, String pin){
        super(callback);
        this.patronId = patronId;
        this.pin = pin;
    }

    public RequestType getType()
    {
       return RequestType.LOGIN_REQUEST;
    }

    protected String buildPath()
    {
        return "/patron/" + this.patronId;
    }

    public void execute()
    {
        LoginTask task = new LoginTask();
        task.execute();
    }

    private class LoginTask extends AsyncTask<Void, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {
            // The PIN is joined into the signed message, so the signature depends on it.
            return executeGet(fullPath(), null, pin, null);
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
           callback.onResult(self, bundle);
        }
    }
}
