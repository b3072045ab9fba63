/*
 * Renews one checked-out item, named by itemId, for the session in patronId. The background task
 * sends the GET with the session-token header, and the UI-thread step passes the reply bundle and
 * this request to the callback.
 */
package request;

import android.os.AsyncTask;
import android.os.Bundle;

import callback3.ResponseCallback;

import java.util.HashMap;

public class RenewItemRequest extends BaseRequest {
  private String itemId;
  private String patronId;

  public RenewItemRequest(ResponseCallback callback, String itemId, String patronId) {
    super(callback);
    this.itemId = itemId;
    this.patronId = patronId;
  }

  @Override
  protected String buildPath() {
    // itemId is appended as given, without encoding.
    return "/patron/renewMyCheckout?json=true&itemID=" + itemId;
  }

  @Override
  public RequestType getType() {
    return RequestType.ITEM_RENEW;
  }

  public void execute() {
    new RenewItemTask().execute();
  }

  private class RenewItemTask extends AsyncTask<Void, Void, Bundle> {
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
