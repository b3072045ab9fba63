/*
 * Maps one fine JSON object onto the BaseFine getters. The location name and item are taken from
 * the nested location object, and the assessed date is formatted. The bib id and title are not in
 * the JSON and come only from their setters.
 */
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
    private String bibId;
    private String title;

    public ItemCharge(JSONObject json) {
        assessedDate = Parsing.formatDate(json.optString("assessedDate"));
        description = json.optString("description");
        JSONObject location = json.optJSONObject("location");
        // The location object is required: optJSONObject returns null without it, and this call
        // then throws NullPointerException.
        locationName = location.optString("name");
        // A missing itemCharge becomes 0.0, so the amount reads "0.0"; a value of 2.5 reads "2.5".
        charge = Double.toString(json.optDouble("itemCharge", 0.0));
        // The item is read from inside location, not from the top level of the fine.
        item = location.optString("item");
    }

    @Override
    public String getCurrency() {
        // Currency is always empty, so the amount carries no currency code.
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
        return title;
    }

    public String getBibId() {
        return bibId;
    }

    public String getItem() {
        return item;
    }

    public void setBibId(String bibId) {
        this.bibId = bibId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
