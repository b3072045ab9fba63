/*
 * Parses a checkout reply from the bundle's "Payload" JSON. Unless an error is reported, each
 * entry of "checkouts" becomes an ItemDetail.
 */
package app.catalog;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import util.JsonUtils;

public class CheckoutResponse {
    private String message;
    private String errorCode;
    ArrayList<Object> checkouts;

    public CheckoutResponse(Bundle bundle) {
        // The list is created before parsing, so it is empty rather than null when the payload
        // does not parse.
        checkouts = new ArrayList<Object>();
        JSONObject response = JsonUtils.toJsonObject(bundle.getString("Payload"));
        if (response == null) {
            return;
        }
        errorCode = response.optString("errorCode");
        message = response.optString("message");
        // The reply counts as an error only when both message and errorCode are non-empty. For
        // example, a message with an empty errorCode still has its checkouts parsed.
        if (message == null || message.isEmpty() || errorCode == null || errorCode.isEmpty()) {
            JSONArray checkoutList = response.optJSONArray("checkouts");
            if (checkoutList != null) {
                for (int i = 0; i < checkoutList.length(); i++) {
                    ItemDetail item = new ItemDetail(checkoutList.optJSONObject(i));
                    checkouts.add(item);
                }
            }
            response.optInt("totalCheckouts", checkouts.size());
        }
    }

    public String getMessage() {
        return message;
    }
}
