/*
 * Retrieves the language policy list from the admin API as JSON without a session token. execute
 * sends it on a worker thread, and the callback receives the reply bundle, with this request, on
 * the UI thread.
 */
package request;

import android.os.AsyncTask;
import android.os.Bundle;

import callback3.ResponseCallback;

public class LanguagePolicyRequest extends BaseRequest {
  public LanguagePolicyRequest(ResponseCallback callback) {
    super(callback);
  }

  @Override
  protected String buildPath() {
    return "/admin/lookupLanguagePolicyList?json=true";
  }

  @Override
  public RequestType getType() {
    return RequestType.LANGUAGE_POLICY_REQUEST;
  }

  public void execute() {
    new LanguagePolicyTask().execute();
  }

  private class LanguagePolicyTask extends AsyncTask<Void, Void, Bundle> {
    @Override
    protected Bundle doInBackground(Void... params) {
      return send(getUrl(), null);
    }

    @Override
    protected void onPostExecute(Bundle data) {
      callback.onResponse(source, data);
    }
  }
}
