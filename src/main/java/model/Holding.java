/*
 * Maps one item JSON object onto the HoldingBase getters. A trimmed status code is translated into
 * a display label through STATUS_LABELS, and any code missing from the table becomes Unavailable.
 * The location and the first bib id come from optional nested values.
 */
package model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import library.holds.HoldingBase;
import parsing.Parsing;

public class Holding extends HoldingBase {

    /**
     * Fixed read-only table from status code to label; the LinkedHashMap keeps insertion order for
     * anyone iterating it.
     */
    public static final Map<String, String> STATUS_LABELS = Collections.unmodifiableMap(new LinkedHashMap<String, String>() {{
        put("-", "Available");
        put("m", "Missing");
        put("o", "Library use only");
        put("l", "Lost");
        put("e", "E-Resource");
    }});

    private String statusLabel;
    private String recordId;
    private String callNumber;
    private String dueDate;
    private String locationCode;
    private String locationName;
    private String bibId;

    public Holding(JSONObject json) {
        // The id is stored exactly as given, without Parsing.extractId.
        recordId = json.optString("id");
        callNumber = json.optString("callNumber");
        String barcode = json.optString("Barcode");
        JSONObject status = json.optJSONObject("status");
        if (status != null) {
            // Trimming matters: a code of "- " would otherwise miss the "-" entry and show as
            // Unavailable.
            String code = status.optString("code", "").trim();
            statusLabel = STATUS_LABELS.get(code);
            // Any status object gets a label. Without a status object, both statusLabel and
            // dueDate stay null.
            if (statusLabel == null) {
                statusLabel = "Unavailable";
            }
            // The due date is read from the lowercase key duedate inside status, not from the top
            // level.
            dueDate = Parsing.formatDate(status.optString("duedate"));
        }
        JSONObject location = json.optJSONObject("location");
        if (location != null) {
            locationCode = location.optString("code");
            locationName = location.optString("name");
        }
        JSONArray ids = json.optJSONArray("bibIds");
        if (ids != null && ids.length() > 0) {
            // Only the first of several bib ids is kept; a missing or empty array leaves bibId
            // null.
            bibId = ids.optString(0);
        }
    }

    @Override
    public String getCallNumber() {
        return callNumber;
    }

    @Override
    public String getDueDate() {
        return dueDate;
    }

    @Override
    public String getItemType() {
        return "";
    }

    @Override
    public String getStatus() {
        return statusLabel;
    }

    public String getVolume() {
        return "";
    }

    public String getBibId() {
        return bibId;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getLocationCode() {
        return locationCode;
    }

    @Override
    public String getCurrentLocation() {
        return locationName;
    }
}
