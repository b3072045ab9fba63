package model;

import library.holds.BaseFine;

import org.json.JSONObject;

import parsing.Parsing;

public class ItemCharge extends BaseFine {

    private String assessedDate;
    private String description;
    private String locationName;
    private String charge;
    private String item;
    private String note;
    private String status;

    /**
     * Expects a "location" object; without one, reading its name throws NullPointerException.
     */
    public ItemCharge(JSONObject json) {
        assessedDate = Parsing.formatDate(json.optString("assessedDate"));
        description = json.optString("description");
        JSONObject location = json.optJSONObject("location");
        locationName = location.optString("name");
        // A missing charge becomes "0.0"; the value is a Double string such as "2.5".
        charge = Double.toString(json.optDouble("itemCharge", 0.0));
        item = location.optString("item");
    }

    @Override
    public String getCurrency() {
        return "";
    }

    @Override
    public String getAmount() {
        return charge;
    }

    @Override
    public String getDateBilled() {
        return assessedDate;
    }

    @Override
    public String getReason() {
        return description;
    }

    @Override
    public String getLibraryDescription() {
        return locationName;
    }

    @Override
    public String getTitle() {
        return status;
    }

    public String getNote() {
        return note;
    }

    public String getItem() {
        return item;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
