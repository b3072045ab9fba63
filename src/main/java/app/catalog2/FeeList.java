package app.catalog2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util.JsonUtils;
import util.PageMath;
import library.holds.BaseFineList;

public class FeeList extends BaseFineList
{
    ArrayList<Object> fees = new ArrayList<Object>();

    private String faultString;
    private String faultCode;
    private int totalCount = 0;
    /**
     * Paging starts at index 1.
     */
    private int pageIndex = 1;

    /**
     * Constructor
     * Construct a FeeList object based on the ChakramPayload
     *
     * @param chakramPayload REST JSON response.
     */
    public FeeList(Bundle chakramPayload)
    {
        JSONObject jsonRootObject = JsonUtils.parseObject(chakramPayload.getString("Payload"));
        JSONObject jsonFaultResponse = jsonRootObject.optJSONObject("faultResponse");

        // On a fault the list stays empty and totalCount stays 0, so the paging getters work on an
        // empty list.
        if (jsonFaultResponse != null)
        {
            this.faultString = jsonFaultResponse.optString("string");
            this.faultCode = jsonFaultResponse.optString("code");
            return;
        }

        // A missing "feeInfo" array yields an empty list rather than an exception.
        JSONArray jsonFeeList = jsonRootObject.optJSONArray("feeInfo");
        if (jsonFeeList != null)
        {
            for (int i = 0; i < jsonFeeList.length(); i++)
            {
                FeeItem feeItem = new FeeItem(jsonFeeList.optJSONObject(i));
                fees.add(feeItem);
            }
        }

        // Set once from the parsed size; paging bounds depend on it, so fees added later are not
        // paged.
        totalCount = fees.size();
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
     * Get the list of fee items
     *
     * @return ArrayList of fee items
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Object> getFees()
    {
        // Both bounds come from PageMath for the current pageIndex and are handed to slice as they
        // are.
        int first = PageMath.startIndex(pageIndex, totalCount);
        int last = PageMath.endIndex(pageIndex, totalCount);

        List<Object> pageItems = PageMath.slice((fees), first, last);
        // Returns a copy, so callers changing the page list leave fees untouched.
        return new ArrayList(pageItems);
    }

    /**
     * Get the page number
     *
     * @return The current page number
     */
    public int getPageNumber()
    {
        // Adds 1 to the first index of the page for display.
        return PageMath.startIndex(pageIndex, totalCount) + 1;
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
        // PageMath works out the new index from the count, so this class never checks the range
        // itself.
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
