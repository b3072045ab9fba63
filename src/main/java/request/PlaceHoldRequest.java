/*
 * Places a hold on a title for pickup at a given library, optionally limited to one call number.
 * The background task sends the GET with the patronId value as the session token, and the reply
 * bundle reaches the callback along with this request.
 */
package request;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import callback3.ResponseCallback;

import java.util.HashMap;

public class PlaceHoldRequest extends BaseRequest {
  private String patronId = null;
  private String titleKey = null;
  private String pickupLibraryId = null;
  private String callNumber = null;

  @Override
  protected String buildPath() {
    String path = "/patron/createMyHold?" +
      "json=true" +
      "&titleKey=" + titleKey +
      "&pickupLibraryID=" + pickupLibraryId;

    // A null callNumber leaves the parameter out. A present one is URI-encoded, while titleKey and
    // pickupLibraryId go in unencoded.
    return callNumber == null ? path : path + "&callNumber=" + Uri.encode(callNumber);
  }

  @Override
  public RequestType getType() {
    return RequestType.HOLD_REQUEST;
  }

  /**
   * Arguments come as titleKey, pickupLibraryId, callNumber, then patronId last.
   */
  public PlaceHoldRequest(ResponseCallback callback, String titleKey, String pickupLibraryId, String callNumber, String patronId) {
    super(callback);
    this.patronId = patronId;
    this.titleKey = titleKey;
    this.pickupLibraryId = pickupLibraryId;
    this.callNumber = callNumber;
  }

  public void execute() {
    new PlaceHoldTask().execute();
  }

  private class PlaceHoldTask extends AsyncTask<Void, Void, Bundle> {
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
