/*
 * Fetches the patron's account details (includePatronInfo) as JSON. execute runs the GET on an
 * AsyncTask worker, with the patronId value as the session-token header, then passes the resulting
 * bundle and this request to the callback on the UI thread.
 */
package request;

import android.os.AsyncTask;
import android.os.Bundle;

import callback3.ResponseCallback;

import java.util.HashMap;

/**
 * A request to find out account metadata of the user identified by provided patronId
 */
public class AccountInfoRequest extends BaseRequest {
  private String patronId = null;

  public AccountInfoRequest(ResponseCallback callback, String patronId) {
    super(callback);
    this.patronId = patronId;
  }

  @Override
  protected String buildPath() {
    return "/patron/lookupMyAccountInfo?" +
      "json=true" +
      "&includePatronInfo=true";
  }

  @Override
  public RequestType getType() {
    return RequestType.ACCOUNT_INFO_REQUEST;
  }

  public void execute() {
    new AccountInfoTask().execute();
  }

  private class AccountInfoTask extends AsyncTask<Void, Void, Bundle> {
    @Override
    protected Bundle doInBackground(Void... params) {
      HashMap<String, String> headers = new HashMap<>();
      headers.put(sessionTokenHeader, patronId);
      // send catches IOException and still returns a bundle, with an empty payload in that case.
      return send(getUrl(), headers);
    }

    @Override
    protected void onPostExecute(Bundle data) {
      callback.onResponse(source, data);
    }
  }
}
