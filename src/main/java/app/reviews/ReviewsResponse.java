/*
 * Parses the Bundle's Payload string as JSON and builds one Review per entry of
 * response.results.review. A missing response, item, results or review key throws JSONException,
 * which ChiliFreshProvider turns into its error message.
 */
package app.reviews;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

public class ReviewsResponse {

    List<Object> reviews;

    public ReviewsResponse(Bundle response) throws JSONException {
        JSONObject json = JsonUtils.parse(response.getString("Payload"));
        JSONObject resp = json.getJSONObject("response");

        // Make sure the item is there
        JSONObject item = resp.getJSONObject("item");

        JSONObject results = resp.getJSONObject("results");
        JSONArray reviewsArray = results.getJSONArray("review");
        reviews = new ArrayList<>();

        for (int i = 0; i < reviewsArray.length(); i++) {
            // optJSONObject gives null for a non-object entry, and Review then throws.
            Review review = new Review(reviewsArray.optJSONObject(i));
            reviews.add(review);
        }

    }

    public List<Object> getReviews() {
        return reviews;
    }
}
