/*
 * Fetches reviews for an item through one static instance that receives request responses. setLink
 * must run before fetchReviews, which appends the item id to the stored URL. onResponse parses the
 * reply and reports the review list or an error to the callback.
 */
package app.reviews;

import android.os.Bundle;

import library.api.BaseRequest;
import library.api.RequestListener;
import provider.dispatch.ProviderCallback;

public class ChiliFreshProvider implements RequestListener {

    private static ProviderCallback callback;
    private static ChiliFreshProvider INSTANCE = new ChiliFreshProvider();

    //Url Data
    private static ChiliFreshCredentials reviewLink = null;

    public ChiliFreshProvider() {
        super();
    }

    public static void fetchReviews(ProviderCallback providerCallback, String itemId) {
        // Each call replaces the static callback, so a response goes to the callback from the
        // latest call.
        callback = providerCallback;

        ReviewRequest request = new ReviewRequest(INSTANCE, reviewLink.getUrl(), itemId);
        request.fetch();
    }

    public static void setLink(ChiliFreshCredentials credentials) {
        reviewLink = credentials;
    }

    @Override
    public void onResponse(BaseRequest request, Bundle response) {
        try {
            ReviewsResponse list = new ReviewsResponse(response);
            callback.onListResult(list.getReviews());

        } catch (Exception e) {
            callback.onError("Unable to get the list of reviews.");
        }
    }
}
