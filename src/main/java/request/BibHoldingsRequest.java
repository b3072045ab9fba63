/*
 * Looks up one title by titleId, with all MARC entries and its item information. execute sends the
 * GET in the background without a session token and passes the result bundle to the callback.
 */
package request;

import android.os.AsyncTask;
import android.os.Bundle;

import callback3.ResponseCallback;

public class BibHoldingsRequest extends BaseRequest {
  private String titleId = null;

  public BibHoldingsRequest(ResponseCallback callback, String titleId) {
    super(callback);
    this.titleId = titleId;
  }

  @Override
  protected String buildPath() {
    // titleId is appended without URL encoding, so it must already be valid in a query string.
    return "/standard/lookupTitleInfo?" +
      "json=true" +
      "&marcEntryFilter=ALL" +
      "&includeItemInfo=true" +
      "&titleID=" + titleId;
  }

  @Override
  public RequestType getType() {
    return RequestType.BIB_HOLDINGS_REQUEST;
  }

  public void execute() {
    new BibHoldingsTask().execute();
  }

  private class BibHoldingsTask extends AsyncTask<Void, Void, Bundle> {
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
