/*
 * Turns one checkout JSON object into a BaseLoan, reading every field in the constructor with ""
 * defaults and formatting both dates on the way in. isDueToday later parses the formatted due date
 * back, so it relies on DateUtils2.parseLongDate accepting what formatIsoDate produced.
 */
package app.catalog2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import app.dates.DateUtils2;
import library.holds.BaseLoan;

public class CheckoutItem extends BaseLoan
{
    //region Private fields
    private String checkoutLibraryDescription;
    private String dueDate;
    private String checkoutDate;
    private String itemId;
    private String renewals;
    private String renewalsRemaining;
    private String title;
    //endregion

    //region Constructors
    public CheckoutItem(JSONObject json)
    {
        this.itemId = json.optString("itemID", "");
        this.title = json.optString("title", "");
        this.checkoutDate = DateUtils2.formatIsoDate(json.optString("checkoutDate", ""));
        // The formatted text stored here is the same value isDueToday reads back and parses.
        this.dueDate = DateUtils2.formatIsoDate(json.optString("dueDate", ""));
        this.checkoutLibraryDescription = json.optString("checkoutLibraryDescription", "");
        // Renewal counts are kept as the strings optString renders, so a numeric JSON value such
        // as 2 comes back as "2".
        this.renewals = json.optString("renewals", "");
        this.renewalsRemaining = json.optString("renewalsRemaining", "");
    }
    //endregion

    //region JsonEntity methods
    @Override
    public String getCheckoutDate()
    {
        return this.checkoutDate;
    }

    @Override
    public String getDueDate()
    {
        return this.dueDate;
    }

    @Override
    public String getId()
    {
        return this.itemId;
    }

    @Override
    public String getLibraryDescription()
    {
        return this.checkoutLibraryDescription;
    }

    @Override
    public List<Object> getFormats()
    {
        // Checkouts offer no formats to read in; callers get null, not an empty list.
        return null;
    }

    @Override
    public String getRenewalsRemaining()
    {
        return this.renewalsRemaining;
    }

    @Override
    public String getRenewals()
    {
        return this.renewals;
    }

    @Override
    public String getTitle()
    {
        return this.title;
    }

    @Override
    public boolean isDueToday()
    {
        if (this.dueDate != null)
        {
            Date date = DateUtils2.parseLongDate(this.dueDate);
            if (date == null) return false;

            Date today = new Date();
            // Both dates are reduced to eight-digit year-month-day strings in the default time
            // zone, so the time of day is ignored. A due time late in the evening and a current
            // time early on the same day give equal strings, and the method returns true.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            return format.format(date).equals(format.format(today));
        }

        return false;
    }
    //endregion
}
