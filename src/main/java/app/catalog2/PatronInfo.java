package app.catalog2;

import android.os.Bundle;

import org.json.JSONObject;

import util.JsonUtils;
import library.holds.BasePatron;

public class PatronInfo extends BasePatron
{
    //region Private fields
    private String displayName;
    private String userId;
    private String patronLibraryId;
    private String patronLibraryDescription;
    private String faultString;
    private String faultCode;
    //endregion

    //region Constructors
    /**
     * Construct a PatronInfo object based on the ChakramPayload
     *
     * @param chakramPayload REST JSON response.
     * @param type           Patron type
     */
    public PatronInfo(Bundle chakramPayload, String type)
    {
        String payload = chakramPayload.getString("Payload");
        JSONObject jsonRootObject = JsonUtils.parseObject(payload);
        JSONObject jsonFaultResponse = jsonRootObject.optJSONObject("faultResponse");

        // On a fault every patron field stays null and only the fault code and string are set.
        if (jsonFaultResponse != null)
        {
            this.faultString = jsonFaultResponse.optString("string");
            this.faultCode = jsonFaultResponse.optString("code");
            return;
        }

        // A response without a fault is expected to carry "patronInfo"; when it is missing, the
        // next line throws NullPointerException.
        JSONObject jsonPatronInfo = jsonRootObject.optJSONObject("patronInfo");

        // Missing patron fields default to empty strings, unlike the fault fields, which stay null
        // when there is no fault.
        this.displayName = jsonPatronInfo.optString("displayName", "");
        this.userId = jsonPatronInfo.optString("userID", "");
        // The userKey value is read but not stored.
        jsonPatronInfo.optString("userKey", "");
        this.patronLibraryId = jsonPatronInfo.optString("patronLibraryID", "");
        this.patronLibraryDescription = jsonPatronInfo.optString("patronLibraryDescription", "");
    }
    //endregion

    //region JsonEntity methods
    @Override
    public String getHomeBranchId()
    {
        return patronLibraryId;
    }

    @Override
    public String getAssignedBranch()
    {
        return patronLibraryDescription;
    }

    @Override
    public String getBarcode()
    {
        return this.userId;
    }

    @Override
    public String getExpiryDate()
    {
        // This payload carries no expiry date, so this is always null.
        return null;
    }

    @Override
    public String getName()
    {
        return displayName;
    }
    //endregion

    //region Getter methods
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
    //endregion
}
