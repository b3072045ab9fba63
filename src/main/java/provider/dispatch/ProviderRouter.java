/*
 * Routes review lookups by ISBN to one of two providers, chosen by a static provider id.
 * configureProvider must run before routeRequest: it takes the first object of the JSON array,
 * stores its providerId and passes its providerCredentials to the matching provider, and
 * routeRequest then forwards the callback and ISBN to that provider.
 */
package provider.dispatch;

import org.json.JSONArray;
import org.json.JSONObject;

import app.reviews.ChiliFreshCredentials;
import app.reviews.ChiliFreshProvider;
import dordevia.DordeViaCredentials;
import dordevia.ReviewRepository;

public class ProviderRouter  {
    /**
     * Shared by both methods; null until configureProvider runs, and empty if the JSON has no
     * providerId, because optString returns an empty string then.
     */
    private static String providerId;

    static {
        new ProviderRouter();
    }

    public static void routeRequest(ProviderCallback callback, String isbn) {
        // A non-empty id other than the two known ones matches neither branch below, so the
        // callback is never called.
        if (providerId == null || providerId.isEmpty()) {
            callback.onError("No provider available");
            return;
        }

        // Route to the appropriate provider based on the configured provider id
        if (providerId.equals("chilifresh")) {
            ChiliFreshProvider.fetchReviews(callback, isbn);
        } else if (providerId.equals("dordevia")) {
            ReviewRepository.fetchReviews(callback, isbn);
        }
    }

    public static void configureProvider(JSONArray dataOutOfApp) {
        JSONObject providerObject = dataOutOfApp.optJSONObject(0);
        providerId = providerObject.optString("providerId");

        if (providerId.equals("chilifresh")) {
            JSONObject credentialsObject = providerObject.optJSONObject("providerCredentials");
            ChiliFreshCredentials credentials = new ChiliFreshCredentials(credentialsObject);
            ChiliFreshProvider.setLink(credentials);
        } else if (providerId.equals("dordevia")) {
            JSONObject credentialsObject = providerObject.optJSONObject("providerCredentials");
            DordeViaCredentials credentials = new DordeViaCredentials(credentialsObject);
            ReviewRepository.setCredentials(credentials);
        }
    }
}
