/*
 * Fetches the patron's checkout history through lookupMyAccountInfo. execute starts an AsyncTask
 * that sends the GET with the patronId value as the session-token header, then delivers the reply
 * bundle, plus this request as source, to the callback on the UI thread.
 */
package request;

import android.os.AsyncTask;
import android.os.Bundle;

import callback3.ResponseCallback;

import java.util.HashMap;

public class ReadingHistoryRequest extends BaseRequest {
  private String patronId = null;

  public ReadingHistoryRequest(ResponseCallback callback, String patronId) {
    super(callback);
    this.patronId = patronId;
  }

  @Override
  protected String buildPath() {
    return "/patron/lookupMyAccountInfo?" +
      "json=true" +
      "&includePatronCheckoutHistoryInfo=true";
  }

  @Override
  public RequestType getType() {
    return RequestType.READING_HISTORY_REQUEST;
  }

  public void execute() {
    new ReadingHistoryTask().execute();
  }

  private class ReadingHistoryTask extends AsyncTask<Void, Void, Bundle> {
    @Override
    protected Bundle doInBackground(Void... params) {
      HashMap<String, String> headers = new HashMap<>();
      headers.put(sessionTokenHeader, patronId);
      return send(getUrl(), headers);
    }

    @Override
    protected void onPostExecute(Bundle data) {
      // The callback gets the raw bundle; parsing the payload is left to it.
      callback.onResponse(source, data);
    }
  }
}
