/*
 * Parses account details from the bundle's "Payload" JSON. Unless an error is reported, it keeps
 * the collection token and turns each "formats" entry into a FacetValue.
 */
package app.catalog;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util.JsonUtils;

public class LibraryAccountResponse {
    private String collectionToken;
    private String message;
    private String errorCode;
    private List<FacetValue> formats;

    public LibraryAccountResponse(Bundle bundle) {
        JSONObject response = JsonUtils.toJsonObject(bundle.getString("Payload"));
        errorCode = response.optString("errorCode");
        message = response.optString("message");
        // An error is assumed only when both message and errorCode are non-empty.
        if (message == null || message.isEmpty() || errorCode == null || errorCode.isEmpty()) {
            collectionToken = response.optString("collectionToken");
            JSONArray formatList = response.optJSONArray("formats");
            // The list is created only on the success path, so getFormats returns null after an
            // error reply.
            formats = new ArrayList<FacetValue>();
            if (formatList != null) {
                for (int i = 0; i < formatList.length(); i++) {
                    formatList.optJSONObject(i);
                    FacetValue facet = new FacetValue(formatList.optJSONObject(i));
                    formats.add(facet);
                }
            }
        }
    }

    public String getCollectionToken() {
        return collectionToken;
    }

    public List<FacetValue> getFormats() {
        return formats;
    }
}
