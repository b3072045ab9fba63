/*
 * Maps one hold JSON object onto the HoldItem getters. The record reference is stored as a bib id
 * or an item id, depending on which path segment it contains. Pickup location and status come from
 * nested objects when those are present. The title is not in the JSON and is supplied later
 * through setTitle.
 */
package model;

import library.holds.HoldItem;

import org.json.JSONObject;

import parsing.Parsing;

public class HoldRequest extends HoldItem {

    private String id;
    private String bibRecord;
    private String itemRecord;
    private String pickupLocationName;
    private String notNeededAfter;
    private String priority;
    private String statusName;
    private String statusCode;

    private String title;

    public HoldRequest(JSONObject json) {
        id = Parsing.extractId(json.optString("id"));
        // The bibs test runs first, so a reference containing both words is treated as a bib. A
        // reference matching neither word leaves both record fields null.
        if (json.optString("record").contains("bibs")) {
            bibRecord = Parsing.extractId(json.optString("record"));
        } else if (json.optString("record").contains("items")) {
            itemRecord = Parsing.extractId(json.optString("record"));
        }
        JSONObject location = json.optJSONObject("pickupLocation");
        if (location != null) {
            pickupLocationName = location.optString("name");
        }
        // A missing notNeededAfterDate reaches formatDate as an empty string.
        notNeededAfter = Parsing.formatDate(json.optString("notNeededAfterDate"));
        // optInt returns 0 when priority is missing or not numeric, so the queue position then
        // reads "0".
        priority = Integer.toString(json.optInt("priority"));
        JSONObject status = json.optJSONObject("status");
        if (status != null) {
            statusName = status.optString("name");
            // The code is trimmed so that padded codes still match the comparisons in isAvailable.
            statusCode = status.optString("code").trim();
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getPickupLibrary() {
        return pickupLocationName;
    }

    @Override
    public String getAvailableExpires() {
        return notNeededAfter;
    }

    @Override
    public String getQueuePosition() {
        return priority;
    }

    @Override
    public String getStatus() {
        return statusName;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSuspended() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        // Requires a status object in the source JSON, since statusCode is set nowhere else and a
        // null value makes this call throw NullPointerException. Only codes b, j and i count as
        // available.
        return statusCode.equals("b") || statusCode.equals("j") || statusCode.equals("i");
    }

    public String getBibRecord() {
        return bibRecord;
    }

    public String getItemRecord() {
        return itemRecord;
    }

    public void setBibRecord(String id) {
        this.bibRecord = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
