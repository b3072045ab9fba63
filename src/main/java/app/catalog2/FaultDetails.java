/*
 * Pulls only the fault code and string out of a server payload. Both stay null when the payload
 * does not parse to an object or carries no faultResponse, so a null code means no fault was
 * reported.
 */
package app.catalog2;

import android.os.Bundle;

import org.json.JSONObject;

import util.JsonUtils;

public class FaultDetails
{
    //region Private fields
    private String faultString;
    private String faultCode;
    //endregion

    //region Constructors
    public FaultDetails(Bundle chakramPayload)
    {
        String payload = chakramPayload.getString("Payload");
        JSONObject jsonRootObject = JsonUtils.parseObject(payload);

        // This check keeps the optJSONObject call below from running on a null parse result.
        if (jsonRootObject == null)
        {
            return;
        }

        JSONObject jsonFaultDetails = jsonRootObject.optJSONObject("faultResponse");

        if (jsonFaultDetails != null)
        {
            this.faultString = jsonFaultDetails.optString("string");
            this.faultCode = jsonFaultDetails.optString("code");
        }
    }
    //endregion

    //region Getter methods
    public String getFaultCode()
    {
        return this.faultCode;
    }

    public String getFaultString()
    {
        return this.faultString;
    }
    //endregion
}
