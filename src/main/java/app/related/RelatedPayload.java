/*
 * Parses the Payload string of a response Bundle as a JSON array of groups, each with an isbns
 * array and a reason, and offers a capped sample of ISBNs across all groups. Missing keys or
 * malformed JSON surface as a JSONException from the constructor.
 */
package app.related;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedPayload {
    private final List<RelatedGroup> groups;
    RelatedGroup current;

    public RelatedPayload(Bundle bundle) throws JSONException {
        groups = new ArrayList<>();
        String payloadJson = bundle.getString("Payload");
        JSONArray groupArr = new JSONArray(payloadJson);
        for (int i = 0; i < groupArr.length(); i++) {
            current = new RelatedGroup();

            // Parse the returned json
            JSONObject groupObj = groupArr.getJSONObject(i);
            JSONArray isbnArr = groupObj.getJSONArray("isbns");
            for (int j = 0; j < isbnArr.length(); j++) {
                // get(j).toString() accepts numeric entries as well as strings.
                String next = isbnArr.get(j).toString();
                current.addIsbn(next);
            }
            String reason = groupObj.getString("reason");
            current.setReason(reason);
            groups.add(current);
        }
    }

    public List<String> getSampledIsbns() {
        // Get equal samples from each of the provided group
        List<String> result = new ArrayList<>();
        double ISBN_LIMIT = 89;
        if (!groups.isEmpty()) {
            // Splits the 89-ISBN budget evenly: with 3 groups the cap is 29 each, so at most 87
            // ISBNs are returned, in group order.
            int sInterval = (int) (ISBN_LIMIT / groups.size());
            for (RelatedGroup group : groups) {
                // A group whose isbns array was empty never called addIsbn, so its list is null
                // and the group is skipped.
                if (group.getIsbns() == null) {
                    continue;
                }
                int counter = 0;
                for (String isbn : group.getIsbns()) {
                    result.add(isbn);
                    counter++;
                    if (counter == sInterval) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    public List<RelatedGroup> getGroups() {
        return groups;
    }
}
