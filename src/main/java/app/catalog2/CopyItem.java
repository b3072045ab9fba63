package app.catalog2;

import org.json.JSONObject;

import app.dates.DateUtils2;
import library.holds.HoldingBase;

public class CopyItem extends HoldingBase
{
    //region Private fields
    private String currentLocationId;
    private String dueDate;
    private String callNumber;
    private String itemTypeId;
    //endregion

    //region Constructors
    /**
     * Construct a CopyItem object from one ItemInfo entry
     *
     * @param jsonCallItem REST JSON response.
     * @param libraryId    String of library identifier for item
     * @param callNumber   String of call number for item
     */
    public CopyItem(JSONObject jsonCallItem, String libraryId, String callNumber)
    {
        // libraryId is accepted but not stored on the copy.
        this.itemTypeId = jsonCallItem.optString("itemTypeID");
        this.callNumber = callNumber;
        // dueDate is read as a number and formatted via formatNextDay; an absent or JSON-null date
        // gives an empty string.
        this.dueDate = (!jsonCallItem.isNull("dueDate")) ? DateUtils2.formatNextDay(jsonCallItem.optLong("dueDate")) : "";

        // currentLocationId stays null when the key is missing or JSON null, not an empty string.
        if (!jsonCallItem.isNull("currentLocationID"))
        {
            this.currentLocationId = jsonCallItem.optString("currentLocationID");
        }
    }
    //endregion

    //region JsonEntity methods
    @Override
    public String getCallNumber()
    {
        return this.callNumber;
    }

    @Override
    public String getDueDate()
    {
        return this.dueDate;
    }

    @Override
    public String getItemType()
    {
        return this.itemTypeId;
    }

    @Override
    public String getCurrentLocation()
    {
        return this.currentLocationId;
    }

    @Override
    public String getStatus()
    {
        // Copies carry no status of their own, so this is always empty.
        return "";
    }
    //endregion
}
