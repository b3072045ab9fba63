/*
 * Sends a patron's checkout calls to the circulation server. Subclasses fix the RequestType, and
 * both getPath and the background task branch on it to pick the path and the HTTP method. fetch
 * builds the Authorization header from the given token and starts CheckoutTask, which runs the
 * call off the main thread and gives the Bundle to listener. The base class reports no type, so
 * used directly it takes the default path and its task returns null.
 */
package app.request2;

import android.os.AsyncTask;
import android.os.Bundle;

import app.catalog.AuthToken;
import app.session.LibrarySession;
import callback3.ResponseCallback;

import java.util.HashMap;

/**
 * An class that handles a checkout response from a remote server.
 * All operations in the checkout class occur on a new thread.
 *
 */
public class CheckoutRequest extends ApiRequest {
    /**
     * itemId and format are set only by the constructors that take them and stay null otherwise.
     */
    String itemId;
    String format;
    AuthToken account;
    private HashMap<String, String> headers;

    /**
     * Takes no item, for requests that list all checkouts.
     */
    public CheckoutRequest(ResponseCallback listener, AuthToken account) {
        super(listener);
        this.account = account;
    }

    public CheckoutRequest(ResponseCallback listener, AuthToken account, String itemId) {
        super(listener);
        this.itemId = itemId;
        this.account = account;
    }

    public CheckoutRequest(ResponseCallback listener, AuthToken account, String itemId, String format) {
        super(listener);
        this.itemId = itemId;
        this.format = format;
        this.account = account;
    }

    @Override
    public RequestType getRequestType() {
        return null;
    }

    @Override
    protected String getBaseUrl() {
        return LibrarySession.getProviderCredentials().getCirculationUrl();
    }

    @Override
    protected String getPath() {
        String path;

        // A cancel of item "X1" gives "/patrons/me/checkouts/X1".
        if (getRequestType() == RequestType.CHECKOUT_CANCEL_REQUEST) {
            path = "/patrons/me/checkouts/" + itemId;
        } else if (getRequestType() == RequestType.CHECKOUT_CONTENT_LINK_REQUEST) {
            // The redirect pages default to the app's fixed host; the system property points them
            // elsewhere.
            String redirectUrl = System.getProperty("stacks.ebook.redirect", "https://www.libraryapp.example");
            // The redirect value is appended unchanged to four query parameters after the item and
            // format segments.
            path = "/patrons/me/checkouts/" + itemId + "/formats/" + format +
                    "/downloadlink?errorpageurl=" + redirectUrl + "&" +
                    "odreadauthurl=" + redirectUrl + "&" +
                    "successurl=" + redirectUrl + "&streamingauthurl=" + redirectUrl;
        } else if (getRequestType() == RequestType.ITEM_OUT_REQUEST) {
            // The id is upper-cased: "abc-1" gives "/patrons/me/checkouts/ABC-1".
            path = "/patrons/me/checkouts/" + itemId.toUpperCase();
        } else {
            // checkout or items-out request
            path = "/patrons/me/checkouts";
        }

        return path;
    }

    /**
     * Sends the checkout request using a new thread
     * (@link CheckoutTask)
     */
    public void fetch() {
        // Headers are rebuilt on each fetch from account, which must be non-null, or
        // getAuthorizationHeader throws a NullPointerException.
        headers = new HashMap<>();
        headers.put("Authorization", account.getAuthorizationHeader());
        new CheckoutTask().execute();
    }

    /**
     * An asynchronous task that contains subclass-specific background task
     * that is run once authentication is completed
     */
    private class CheckoutTask extends AsyncTask<Void,Void,Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {
            // Listing all checkouts and looking up one checkout are both plain GETs, told apart
            // only by the path.
            if (getRequestType() == RequestType.ITEMS_OUT_REQUEST ||
                    getRequestType() == RequestType.ITEM_OUT_REQUEST) {
                return CheckoutRequest.this.get(getUrl(), headers);
            } else if (getRequestType() == RequestType.CHECKOUT_REQUEST) {
                // With itemId "R1" and format "ebook" this gives {"fields" :
                // [{"name":"reserveId","value":"R1"},{"name":"formatType","value":"ebook"}]}.
                String checkoutData = "{" + "\"fields\" : [" + "{" + "\"name\":" + "\"reserveId\"," +
                        "\"value\":" + "\"" + itemId + "\"" + "},"
                        + "{" + "\"name\":" + "\"formatType\"," + "\"value\":" + "\"" + format + "\"}]}";
                return CheckoutRequest.this.post(getUrl(), checkoutData, headers,
                        "application/json; charset=utf-8");
            } else if (getRequestType() == RequestType.CHECKOUT_CANCEL_REQUEST) {
                return CheckoutRequest.this.delete(getUrl(), headers);
            } else if (getRequestType() == RequestType.CHECKOUT_CONTENT_LINK_REQUEST) {
                return CheckoutRequest.this.get(getUrl(), headers);
            } else {
                // Any other type, including the base class's null, gives listener a null Bundle.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bundle result) {
           // Runs on the main thread once doInBackground has returned.
           listener.onResponse(CheckoutRequest.this, result);
        }
    }
}
