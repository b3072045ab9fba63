package app.catalog2;

import android.os.Bundle;

import org.json.JSONObject;

import util.JsonUtils;

public class FaultInfo
{
    private String faultString;
    private String faultCode;

    /**
     * Return whether the payload had a fault response, and if so, why
     *
     * @param payloadFromChakram Payload coming from the server
     */
    public FaultInfo(Bundle payloadFromChakram)
    {
        String payload = payloadFromChakram.getString("Payload");

        // A bare "true" payload means success with no body, so both fault fields stay null; a null
        // payload throws here.
        if (payload.equals("true"))
        {
            return;
        }

        // A payload that parses but has no faultResponse also leaves both fields null, so null
        // fault code means no fault.
        JSONObject jsonRootObject = JsonUtils.parseObject(payloadFromChakram.getString("Payload"));

        JSONObject jsonFaultResponse = jsonRootObject.optJSONObject("faultResponse");

        if (jsonFaultResponse == null)
        {
            return;
        }

        this.faultString = jsonFaultResponse.optString("string");
        this.faultCode = jsonFaultResponse.optString("code");
    }

    /**
     * Get the returned error code
     *
     * @return String representation of the returned error code
     */
    public String getFaultCode()
    {
        return faultCode;
    }

    /**
     * Get the returned error string
     *
     * @return String representation of the returned error string
     */
    public String getFaultString()
    {
        return faultString;
    }
}
