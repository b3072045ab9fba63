/*
 * Wraps one hold JSON object as a library.holds.HoldItem. That superclass shares this class's
 * simple name, so it is written fully qualified. All fields are copied in the constructor.
 * getStatus is the only getter that computes anything, choosing a localized label from the
 * availability flag when it is called.
 */
package app.catalog2;

import android.content.Context;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import org.json.JSONObject;

import app.dates.DateUtils2;

public class HoldItem extends library.holds.HoldItem
{
    //region Private fields
    private String holdKey;
    private String pickupLibraryDescription;
    private String availableExpires;
    private String queuePosition;
    private Boolean available;
    private String title;
    //endregion

    //region Constructors
    public HoldItem(JSONObject json)
    {
        this.holdKey = json.optString("holdKey");
        // Defaults to false when the key is missing, so such holds show the in-process status.
        this.available = json.optBoolean("available", false);
        this.title = json.optString("title", "");
        this.pickupLibraryDescription = json.optString("pickupLibraryDescription", "");
        this.availableExpires = DateUtils2.formatIsoDate(json.optString("availableExpiresDate", ""));
        this.queuePosition = json.optString("queuePosition", "");
    }
    //endregion

    //region JsonEntity methods
    @Override
    public String getId()
    {
        return this.holdKey;
    }


    @Override
    public String getPickupLibrary()
    {
        return this.pickupLibraryDescription;
    }

    @Override
    public String getAvailableExpires()
    {
        return this.availableExpires;
    }

    @Override
    public String getQueuePosition()
    {
        return this.queuePosition;
    }

    @Override
    public String getStatus()
    {
        // The label is looked up through the StacksApp singleton's application context on every
        // call, so that instance must exist before a status is requested.
        Context applicationContext = StacksApp.getInstance().getApplicationContext();
        return (this.isAvailable()) ? applicationContext.getString(R.string.HOLD_CELL_STATUS_AVAILABLE) : applicationContext.getString(R.string.HOLD_CELL_STATUS_IN_PROCESS);
    }

    @Override
    public String getTitle()
    {
        return this.title;
    }

    @Override
    public boolean isSuspended()
    {
        // No suspension flag is read from the JSON, so every hold reports that it is not
        // suspended.
        return false;
    }

    @Override
    public boolean isAvailable()
    {
        return this.available;
    }
    //endregion
}
