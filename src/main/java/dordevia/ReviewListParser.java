package dordevia;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import json.JsonDocument;

/**
 * Any missing level in the DordeVia/RequestItems/RequestItem/ReviewItems/ReviewItem path leaves
 * an empty list instead of throwing.
 */
public class ReviewListParser {

    List<Object> reviews;

    public ReviewListParser(Bundle res) {
        reviews = new ArrayList<Object>();

        String payload = res.getString("Payload");
        if (payload == null) return;

        JsonDocument doc = new JsonDocument.JsonDocumentReader(payload).read();

        if (doc == null) return;


        JSONObject root = doc.getRoot();
        if (root == null) return;

        JSONObject cafe = root.optJSONObject("DordeVia");
        if (cafe == null) return;

        JSONObject items = cafe.optJSONObject("RequestItems");
        if (items == null) return;

        JSONObject item = items.optJSONObject("RequestItem");
        if (item == null) return;

        JSONObject reviewItems = item.optJSONObject("ReviewItems");
        if (reviewItems == null) return;

        // A single review is read as an object rather than an array, so it is put in a list of one.
        JSONArray reviewList = reviewItems.optJSONArray("ReviewItem");
        if (reviewList == null && reviewItems.optJSONObject("ReviewItem") != null)
            reviewList = new JSONArray().put(reviewItems.optJSONObject("ReviewItem"));
        if (reviewList == null) return;

        // Traverse the array of reviews, constructing a list
        // of Review container objects populated with review data.
        for (int i = 0; i < reviewList.length(); i++) {
            // A non-object entry gives null to ReviewItem, whose constructor then throws.
            ReviewItem reviewItem = new ReviewItem(reviewList.optJSONObject(i));
            reviews.add(reviewItem);
        }


    }

    public List<Object> getReviews() { return reviews; }
}
