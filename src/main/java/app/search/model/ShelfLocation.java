/*
 * Adapts one copy-information JSON object to HoldingBase. It keeps only the shelf locator,
 * reported as the current location, and the sublocation, which RecordDetail uses to name each
 * HoldingGroup. Call number, item type, status and due date are always empty.
 */
package app.search.model;

import org.json.JSONObject;

import library.holds.HoldingBase;

public class ShelfLocation extends HoldingBase {
    private String sublocation = "";
    private String shelfLocator = "";

    public ShelfLocation(JSONObject loc) {
        shelfLocator = loc.optString("ShelfLocator");
        sublocation = loc.optString("Sublocation");
    }

    @Override
    public String getCurrentLocation(){
        return shelfLocator;
    }

    @Override
    public String getCallNumber(){
        return "";
    }


    @Override
    public String getItemType(){ return "";}

    @Override
    public String getStatus(){
        return "";
    }

    @Override
    public String getDueDate(){
        return "";
    }

    public String getSublocation() {
        return sublocation;
    }

}
