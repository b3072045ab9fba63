/*
 * Reads one holding record from JSON, keeping location, call number, material type, circulation
 * status, due date and volume number for display. Every field uses optString, so absent keys
 * become empty strings instead of throwing. VolumeHoldingsReply groups these items by
 * getCurrentLocation and collects their volume numbers.
 */
package app.account4;

import org.json.JSONObject;

import app.util.DateFormatter;
import library.holds.HoldingBase;

public class HoldingItem extends HoldingBase {
    private String locationName;
    private String locationId;
    private String callNumber;
    private String materialType;
    private String status;
    private String dueDate;
    private String volumeNumber;

    public HoldingItem(JSONObject item) {
        locationId  = item.optString("LocationID");
        locationName = item.optString("LocationName");
        item.optString("CollectionID");
        item.optString("CollectionName");
        item.optString("Barcode");
        item.optString("PublicNote");
        callNumber = item.optString("CallNumber");
        item.optString("Designation");
        item.optString("ShelfLocation");

        // Only the exact text "Checked In" is shortened to "In"; other statuses are kept verbatim,
        // and HoldingsGroup tallies items by this value.
        status = item.optString("CircStatus");
        if (status.equals("Checked In")) {
            status = "In";
        }

        item.optString("LastCircDate");
        materialType = item.optString("MaterialType");
        item.optString("TextualHoldingsNote");
        item.optString("RetentionStatement");
        item.optString("HoldingsStatement");
        item.optString("HoldingsNote");
        item.optString("ItemsTotal");
        item.optString("ItemsIn");
        item.optString("Holdable");
        volumeNumber = item.optString("VolumeNumber");
        // A missing DueDate reaches formatDate as an empty string.
        dueDate = DateFormatter.formatDate(item.optString("DueDate"));
    }

    @Override
    public String getCallNumber() {
        return this.callNumber;
    }

    @Override
    public String getDueDate() {
        return this.dueDate;
    }

    @Override
    public String getItemType() {
        return this.materialType;
    }

    @Override
    public String getStatus() {
        return this.status;
    }

    public String getVolumeNumber() {
        return volumeNumber;
    }

    public String getLocationId() {
        return this.locationId;
    }

    /**
     * Returns the location name, not the ID; this is the key VolumeHoldingsReply groups by.
     */
    @Override
    public String getCurrentLocation() { return this.locationName; }
}
