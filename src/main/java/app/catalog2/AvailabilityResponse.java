package app.catalog2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

/**
 * Represents the availability of one or more titles, grouped by library.
 *
 * Availability Result List
 * Summary = {
 * faultResponse = {
 * code: string;
 * string: string;
 * };
 * TitleInfo:[titleInfo] = [{
 * CallInfo:[callItem] = [{ 	//one entry per libraryID
 * numberOfCopies: integer; 	// total copies
 * callNumber: string;
 * libraryID: string;
 * ItemInfo:[itemInfo]
 * }]
 * }]
 * }
 * }
 */
public class AvailabilityResponse
{
    private String faultString;
    private String faultCode;
    private List<Object> titles = new ArrayList<Object>();


    /**
     * Construct an AvailabilityResponse object based on the payload
     *
     * @param bookTransitPayload REST JSON response.
     * @throws JSONException JSONException
     */
    public AvailabilityResponse(Bundle bookTransitPayload) throws JSONException
    {
        String payload = bookTransitPayload.getString("Payload");
        JSONObject jsonRootObject = JsonUtils.parseObject(payload);

        // With a fault present, titles stays empty and only the fault fields are set.
        JSONObject faultResponse = jsonRootObject.optJSONObject("faultResponse");
        if (faultResponse != null)
        {
            this.faultString = faultResponse.optString("string");
            this.faultCode = faultResponse.optString("code");
            return;
        }

        // getJSONArray throws JSONException when "TitleInfo" is missing, so the null check below
        // never catches that case; a response without faultResponse must carry this array.
        JSONArray titleInfoList = jsonRootObject.getJSONArray("TitleInfo");

        // each title info object carries the call info of one title
        if (titleInfoList != null)
        {
            for (int i = 0; i < titleInfoList.length(); i++)
            {
                // optJSONObject returns null for a non-object entry, and the next line then throws
                // NullPointerException.
                JSONObject jsonTitleInfo = titleInfoList.optJSONObject(i);
                JSONArray jsonCallInfoList = jsonTitleInfo.optJSONArray("CallInfo");
                if (jsonCallInfoList == null)
                {
                    continue;
                }

                // each jsonCallInfo object represents availability for one branch
                for (int j = 0; j < jsonCallInfoList.length(); j++)
                {
                    JSONObject jsonCallInfo = jsonCallInfoList.optJSONObject(j);
                    LibraryHolds libHolds = new LibraryHolds(jsonCallInfo);
                    // Set when a branch with the same libraryID (compared ignoring case) already
                    // holds an entry, so its copies are folded into that entry instead of listed
                    // twice.
                    Boolean mergedWithExistingEdition = false;

                    // titles only ever holds LibraryHolds, which makes this unchecked cast hold at
                    // run time.
                    for (LibraryHolds libs : (List<LibraryHolds>) (List) titles)
                    {
                        if (libs.getLibraryId().equalsIgnoreCase(libHolds.getLibraryId()))
                        {
                            libs.addItems(libHolds.getItems());
                            mergedWithExistingEdition = true;
                        }
                    }

                    // A first entry for a branch with zero copies is dropped, but items for a
                    // branch already listed are merged regardless of their count.
                    if (libHolds.getNumberOfCopies() > 0 && !mergedWithExistingEdition)
                    {
                        titles.add(libHolds);
                    }
                }
            }
        }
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
     * List of libraries for which there is availability information.
     *
     * @return a list of libraries, each with its individual items.
     */
    public List<Object> getTitles()
    {
        return this.titles;
    }
}
