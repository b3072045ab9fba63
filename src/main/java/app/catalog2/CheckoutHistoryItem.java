/*
 * Builds one checkout-history entry from a JSON object and exposes it through the HistoryItem
 * getters. Every field is read once in the constructor with an empty-string default, so a missing
 * key yields "" rather than null, and the getters only return the stored values.
 */
package app.catalog2;

import org.json.JSONObject;

import app.dates.DateUtils2;
import library.holds.HistoryItem;

public class CheckoutHistoryItem extends HistoryItem
{
    //region private fields
    private String libraryDescription;  // Library description of branch/libraryID.
    private String title;
    private String author;
    private String itemTypeDescription;
    private String checkoutDate;
    //endregion

    //region constructors
    public CheckoutHistoryItem(JSONObject json)
    {
        this.title = json.optString("title", "");
        this.author = json.optString("author", "");
        this.itemTypeDescription = json.optString("itemTypeDescription", "");
        // The raw checkoutDate text goes through DateUtils2.formatIsoDate before it is stored, so
        // getCheckoutDate returns the formatted form rather than the server string.
        this.checkoutDate = DateUtils2.formatIsoDate(json.optString("checkoutDate", ""));
        this.libraryDescription = json.optString("checkoutLibraryDescription", "");
    }
    //endregion

    //region JsonEntity methods
    @Override
    public String getAuthor()
    {
        return this.author;
    }

    @Override
    public String getCheckoutDate()
    {
        return this.checkoutDate;
    }

    @Override
    public String getItemType()
    {
        return this.itemTypeDescription;
    }

    @Override
    public String getLibraryDescription()
    {
        return this.libraryDescription;
    }

    @Override
    public String getTitle()
    {
        return this.title;
    }
    //endregion
}
