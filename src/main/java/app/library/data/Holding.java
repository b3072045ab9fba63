/*
 * Builds a holding from a JSON object, keeping only the call number; every other getter returns
 * "".
 */
package app.library.data;

import org.json.JSONArray;
import org.json.JSONObject;

import library.holds.HoldingBase;

public class Holding extends HoldingBase {

    private String callNumber;


    public Holding(JSONObject data) {

        // matchForHoldings must be present as an array, or the length call throws.
        JSONArray featureMatches = data.optJSONArray("matchForHoldings");
        for (int i = 0; i < featureMatches.length(); i++) {
            JSONObject featureMatch = featureMatches.optJSONObject(0);
            if (featureMatch != null) {
                String workId = featureMatch.optString("matchOn");
            }
        }

        String libraryCode = data.optString("libraryCode");
        String holdId = data.optString("holdId");
        // A missing callNumber gives "" through optString.
        callNumber = data.optString("callNumber");
    }

    @Override
    public String getCallNumber() {
        return callNumber;
    }

    /**
     * Library code, hold id and match value return "" whatever the JSON held.
     */
    public String getLibraryCode() {
        return "";
    }

    public String getHoldId() {
        return "";
    }

    public String getMatchOn() {
        return "";
    }

    @Override
    public String getCurrentLocation() {
        return "";
    }

    @Override
    public String getDueDate() {
        return "";
    }

    @Override
    public String getItemType() {
        return "";
    }

    @Override
    public String getStatus() {
        return "";
    }
}
