package app.catalog2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.init.BranchLookup;
import library.holds.HoldSummary;

/**
 * Represents a list of items available from a single branch
 * <p/>
 * CallInfo entry of the availability result:
 * callItem = {
 * numberOfCopies: integer; 	// total copies
 * callNumber: string;
 * libraryID: string;
 * ItemInfo:[itemInfo]
 * }
 */
public class LibraryHolds extends HoldSummary
{
    private String libraryId;
    private String libraryName;
    private int numberOfCopies;
    private List<Object> items = new ArrayList<Object>();

    /**
     * Construct a LibraryHolds object from one CallInfo entry
     *
     * @param jsonCallInfo REST JSON response.
     */
    public LibraryHolds(JSONObject jsonCallInfo)
    {
        this.libraryId = jsonCallInfo.optString("libraryID");
        // Falls back to the raw libraryID when BranchLookup has no name for it, so getKey is never
        // the empty name from the lookup.
        this.libraryName = (!BranchLookup.getAccountName(this.libraryId).isEmpty()) ? BranchLookup.getAccountName(this.libraryId) : this.libraryId;
        // optInt gives 0 when "numberOfCopies" is missing, and AvailabilityResponse then skips
        // this branch unless it merges into an existing one.
        this.numberOfCopies = jsonCallInfo.optInt("numberOfCopies");
        String callNumber = jsonCallInfo.optString("callNumber");

        JSONArray jsonCallItems = jsonCallInfo.optJSONArray("ItemInfo");
        if (jsonCallItems != null)
        {
            for (int k = 0; k < jsonCallItems.length(); k++)
            {
                // A non-object entry hands null to CopyItem, which then throws.
                JSONObject jsonCallItem = jsonCallItems.optJSONObject(k);
                // Every copy gets the call number of its CallInfo entry, as ItemInfo entries carry
                // none of their own.
                items.add(new CopyItem(jsonCallItem, this.libraryId, callNumber));
            }
        }
    }

    @Override
    public List<Object> getItems()
    {
        // Returns the live list, so changes by the caller show up here.
        return items;
    }

    /**
     * Get the key of this library: its branch name, or the libraryID if none is known.
     *
     * @return Display name of the library
     */
    @Override
    public String getKey()
    {
        return this.libraryName;
    }

    public void addItems(List<Object> newItems)
    {
        // Appends without removing duplicates; used when the same branch appears under more than
        // one title.
        items.addAll(newItems);
    }

    public String getLibraryId()
    {
        return libraryId;
    }

    public int getNumberOfCopies()
    {
        return this.numberOfCopies;
    }
}
