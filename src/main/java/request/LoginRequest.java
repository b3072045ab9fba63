/*
 * Logs a user in by sending login and password as query parameters of a GET to loginUser, with no
 * session token. The reply bundle goes to the callback together with this request.
 */
package request;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import callback3.ResponseCallback;

public class LoginRequest extends BaseRequest {
  private String login = null;
  private String password = null;

  public LoginRequest(ResponseCallback callback, String login, String password) {
    super(callback);
    this.login = login;
    this.password = password;
  }

  @Override
  protected String buildPath() {
    // Both values are URI-encoded so characters such as & or spaces cannot split the query.
    return "/security/loginUser?" +
      "json=true" +
      "&login=" + Uri.encode(login) +
      "&password=" + Uri.encode(password);
  }

  @Override
  public RequestType getType() {
    return RequestType.LOGIN_REQUEST;
  }

  public void execute() {
    new LoginTask().execute();
  }

  private class LoginTask extends AsyncTask<Void, Void, Bundle> {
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
