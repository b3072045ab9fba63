/*
 * Cancels the hold identified by holdKey for the session in patronId. The background task sends
 * the GET with the session-token header, and the bundle with the server's reply goes to the
 * callback along with this request.
 */
package request;

import android.os.AsyncTask;
import android.os.Bundle;

import callback3.ResponseCallback;

import java.util.HashMap;

public class CancelHoldRequest extends BaseRequest {
  private String patronId = null;
  private String holdKey = null;

  /**
   * Argument order is holdKey before patronId, unlike the field order.
   */
  public CancelHoldRequest(ResponseCallback callback, String holdKey, String patronId) {
    super(callback);
    this.patronId = patronId;
    this.holdKey = holdKey;
  }

  @Override
  protected String buildPath() {
    // holdKey goes into the query as given, without encoding.
    return "/patron/cancelMyHold?" +
      "json=true" +
      "&holdKey=" + holdKey;
  }

  @Override
  public RequestType getType() {
    return RequestType.HOLD_CANCEL_REQUEST;
  }

  public void execute() {
    new CancelHoldTask().execute();
  }

  private class CancelHoldTask extends AsyncTask<Void, Void, Bundle> {
    @Override
    protected Bundle doInBackground(Void... params) {
      HashMap<String, String> headers = new HashMap<>();
      headers.put(sessionTokenHeader, patronId);
      return send(getUrl(), headers);
    }

    @Override
    protected void onPostExecute(Bundle data) {
      callback.onResponse(source, data);
    }
  }
}
