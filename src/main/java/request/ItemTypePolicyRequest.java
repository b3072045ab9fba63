/*
 * Retrieves the item type policy list from the admin API as JSON. No session token is sent, only
 * the client ID added by send, and the reply bundle reaches the callback on the UI thread.
 */
package request;

import android.os.AsyncTask;
import android.os.Bundle;

import callback3.ResponseCallback;

public class ItemTypePolicyRequest extends BaseRequest {
  public ItemTypePolicyRequest(ResponseCallback callback) {
    super(callback);
  }

  @Override
  protected String buildPath() {
    return "/admin/lookupItemTypePolicyList?json=true";
  }

  @Override
  public RequestType getType() {
    return RequestType.ITEM_TYPE_POLICY_REQUEST;
  }

  public void execute() {
    new ItemTypePolicyTask().execute();
  }

  private class ItemTypePolicyTask extends AsyncTask<Void, Void, Bundle> {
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
