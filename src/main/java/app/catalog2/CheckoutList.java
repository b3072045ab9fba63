package app.catalog2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;
import util.PageMath;
import library.holds.BaseLoanList;

public class CheckoutList extends BaseLoanList
{
    ArrayList<Object> checkouts = new ArrayList<Object>();

    private String faultString;
    private String faultCode;
    private int totalCount = 0;
    /**
     * Paging starts at index 1.
     */
    private int pageIndex = 1;

    /**
     * Construct a list of checkouts based on the returned from the server
     *
     * @param chakramPayload REST JSON response.
     * @throws JSONException JSONException
     */
    public CheckoutList(Bundle chakramPayload) throws JSONException
    {
        JSONObject jsonRootObject = JsonUtils.parseObject(chakramPayload.getString("Payload"));
        JSONObject jsonFaultResponse = jsonRootObject.optJSONObject("faultResponse");

        // On a fault the list stays empty and totalCount stays 0.
        if (jsonFaultResponse != null)
        {
            this.faultString = jsonFaultResponse.optString("string");
            this.faultCode = jsonFaultResponse.optString("code");
            return;
        }

        // This reads "patronCheckoutInfo"; getJSONArray throws when it is
        // missing, so the null check never catches that case.
        JSONArray jsonPatronCheckoutInfo = jsonRootObject.getJSONArray("patronCheckoutInfo");
        if (jsonPatronCheckoutInfo != null)
        {
            for (int i = 0; i < jsonPatronCheckoutInfo.length(); i++)
            {
                // A non-object entry hands null to CheckoutItem, which then throws.
                CheckoutItem checkoutItem = new CheckoutItem(jsonPatronCheckoutInfo.optJSONObject(i));
                checkouts.add(checkoutItem);
            }
        }

        // Set once after parsing; all paging math uses this count.
        totalCount = checkouts.size();
    }

    /**
     * Get the fault code if any
     *
     * @return String representation of the fault code
     */
    public String getFaultCode()
    {
        return this.faultCode;
    }

    /**
     * Response string in the case of a fault
     *
     * @return String representation of the fault response
     */
    public String getFaultString()
    {
        return this.faultString;
    }

    /**
     * Get the current page of our paged list
     *
     * @return int representation of the current page
     */
    public int getPageNumber()
    {
        // Adds 1 to the first index of the page for display.
        return PageMath.startIndex(pageIndex, totalCount) + 1;
    }

    /**
     * Get a list of checkouts to display on one page
     *
     * @return ArrayList of checkouts to display
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Object> getCheckouts()
    {
        // Bounds of the current page come from PageMath and go straight to slice.
        int first = PageMath.startIndex(pageIndex, totalCount);
        int last = PageMath.endIndex(pageIndex, totalCount);

        List pageItems = PageMath.slice((checkouts), first, last);
        // Returns a copy of the page, so callers cannot change checkouts.
        return new ArrayList(pageItems);
    }

    /**
     * Get the last page number
     *
     * @return The number for the last page
     */
    public int getLastPageNumber()
    {
        // Adds 1 to the last index of the page for display.
        return PageMath.endIndex(pageIndex, totalCount) + 1;
    }

    /**
     * Get the total # of items
     *
     * @return Total # of items
     */
    public int getCount()
    {
        return this.totalCount;
    }

    /**
     * Go to the next page
     */
    public void nextPage()
    {
        // Page bounds are kept by PageMath, not by this class.
        this.pageIndex = PageMath.nextPage(pageIndex, totalCount);
    }

    /**
     * Go to the previous page
     */
    public void previousPage()
    {
        this.pageIndex = PageMath.previousPage(pageIndex, totalCount);
    }
}
