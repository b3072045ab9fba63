/*
 * Shared base for the server API requests: each subclass supplies a path with its query string and
 * a RequestType, and getUrl joins that path to the base URL taken from the provider credentials.
 * send performs a blocking GET with JSON accept and no-cache headers plus the client ID, and
 * returns the response body in a Bundle under payloadKey. Subclasses call send from an AsyncTask's
 * background step, then pass the bundle, with source, to the callback.
 */
package request;

import android.os.Bundle;

import account.AccountManager;
import callback3.ResponseCallback;
import util.PageMath;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * This class takes care of most common tasks required to communicate with the server API.
 * A server-api request will consist of an URL with some parameters
 * and optional additional HTTP request headers.
 */
public abstract class BaseRequest {
  /**
   * Known types of requests
   */
  public enum RequestType {
    HOLD_REQUEST,
    HOLD_CANCEL_REQUEST,
    LOGIN_REQUEST,
    READING_HISTORY_REQUEST,
    ITEMS_OUT_REQUEST,
    ITEMS_HELD_REQUEST,
    BIB_HOLDINGS_REQUEST,
    ITEM_RENEW,
    SEARCH_REQUEST,
    SEARCH_WITH_INFO_REQUEST,
    ISBNS_RECORDS_REQUEST,
    ACCOUNT_INFO_REQUEST,
    ITEM_TYPE_POLICY_REQUEST,
    LANGUAGE_POLICY_REQUEST,
    ACCOUNT_FEES_REQUEST
  }

  /**
   * Bundle key under which send stores the raw response body; it is present even when the request
   * failed.
   */
  protected static String payloadKey = "Payload";
  protected static String clientIdHeader = "x-sirs-clientID";
  protected static String sessionTokenHeader = "x-sirs-sessionToken";

  protected ResponseCallback callback = null;
  /**
   * Set to this in the constructor so inner task classes can hand the originating request to
   * callbacks.
   */
  protected BaseRequest source = null;

  protected abstract String buildPath();
  public abstract RequestType getType();

  public BaseRequest(ResponseCallback whoToCallback) {
    callback = whoToCallback;
    source = this;
  }

  protected String getUrl() {
    return getBaseUrl() + buildPath();
  }

  protected String getBaseUrl() {
    return AccountManager.getProviderCredentials().getUrl();
  }

  /**
   * Blocks on network I/O, so it is called only from background tasks, since Android rejects
   * network access on the main thread. Any IOException, including a malformed URL, leaves the
   * payload empty.
   */
  protected Bundle send(String path, HashMap<String, String> headers) {
    Bundle data = new Bundle();
    String payload = "";

    try {
      URL url = new URL(path);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();

      try {
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Accept", "application/JSON");
        connection.setRequestProperty("Cache-Control", "no-cache");

        if (headers != null) {
          for (String key : headers.keySet())
            connection.setRequestProperty(key, headers.get(key));
        }

        // Set after the caller's headers, so it replaces any caller header of the same name.
        connection.setRequestProperty(clientIdHeader, AccountManager.getProviderCredentials().getClient());

        BufferedInputStream in;

        // error responses carry their body in the error stream
        try {
          in = new BufferedInputStream(connection.getInputStream());
        } catch (IOException ioe) {
          in = new BufferedInputStream(connection.getErrorStream());
        }

        payload = PageMath.readStream(in);

      } finally {
        // Runs in finally so the connection is released even when reading the body throws.
        connection.disconnect();
      }

    } catch (IOException ioe) {
    }

    data.putString(payloadKey, payload);
    return data;
  }
}
