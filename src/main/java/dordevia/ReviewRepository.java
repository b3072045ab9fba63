/*
 * Sends a review request for an ISBN with the stored DordeVia credentials and turns the response
 * into a list of reviews for a ProviderCallback. The single shared instance is the listener for
 * every request.
 */
package dordevia;

import android.os.Bundle;

import provider.dispatch.ProviderCallback;
import http.BaseRequest;
import http.RequestListener;

public class ReviewRepository implements RequestListener {

    private static ReviewRepository INSTANCE = new ReviewRepository();

    private static ProviderCallback reviewCallback;

    private static DordeViaCredentials credentials = null;

    public static void fetchReviews(ProviderCallback callback, String isbn) {
        // Only one callback is kept, so a second fetch made before the first response arrives
        // sends both responses to the newer callback.
        reviewCallback = callback;
        // Throws NullPointerException if setCredentials has not been called first.
        ReviewRequest request =
                new ReviewRequest(INSTANCE, credentials.getServiceUrl(), isbn, credentials.getUserId(), credentials.getPassword());
        request.fetch();
    }

    public static void setCredentials(DordeViaCredentials credentials) {
        ReviewRepository.credentials = credentials;
    }

    @Override
    public void onResponse(BaseRequest request, Bundle result) {
        // A null result makes the parser throw, which is reported through onError; a payload
        // missing part of the expected path gives an empty list instead.
        try {
            ReviewListParser parser = new ReviewListParser(result);
            reviewCallback.onListResult(parser.getReviews());
        } catch (Exception e) {
            reviewCallback.onError("Unable to get the list of reviews.");
        }

    }
}
