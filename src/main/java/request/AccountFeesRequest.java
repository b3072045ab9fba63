/*
 * Fetches the unpaid fees on the account as JSON. execute starts a background task that sends a
 * GET with the patronId value in the session-token header. The response bundle is then handed to
 * the callback on the UI thread, together with this request.
 */
package request;

import android.os.AsyncTask;
import android.os.Bundle;

import callback3.ResponseCallback;

import java.util.HashMap;

/**
 * A request to find out account fees of the user identified by provided patronId
 */
public class AccountFeesRequest extends BaseRequest {
  private String patronId = null;

  public AccountFeesRequest(ResponseCallback callback, String patronId) {
    super(callback);
    this.patronId = patronId;
  }

  @Override
  protected String buildPath() {
    return "/patron/lookupMyAccountInfo?" +
      "json=true" +
      "&includeFeeInfo=UNPAID_FEES";
  }

  @Override
  public RequestType getType() {
    return RequestType.ACCOUNT_FEES_REQUEST;
  }

  public void execute() {
    new AccountFeesTask().execute();
  }

  private class AccountFeesTask extends AsyncTask<Void, Void, Bundle> {
    @Override
    protected Bundle doInBackground(Void... params) {
      HashMap<String, String> headers = new HashMap<>();
      headers.put(sessionTokenHeader, patronId);
      return send(getUrl(), headers);
    }

    @Override
    protected void onPostExecute(Bundle data) {
      // source is this request, so the callback can tell the reply apart by getType.
      callback.onResponse(source, data);
    }
  }
}
