/*
 * Reads the server reply to a due-date request into either a due date or a fault code and string.
 * The kind of reply decides which fields stay null. A bare "true" payload leaves all three null, a
 * fault leaves dueDate null, and a normal reply leaves both fault fields null.
 */
package app.catalog2;

import android.os.Bundle;

import org.json.JSONObject;

import app.dates.DateUtils2;
import util.JsonUtils;

public class DueDateInfo
{
    //region Private fields
    private String faultString;
    private String faultCode;
    private String dueDate;
    //endregion

    //region Constructors
    public DueDateInfo(Bundle payloadFromChakram)
    {
        String payload = payloadFromChakram.getString("Payload");

        if (payload.equals("true"))
        {// a plain "true" payload carries nothing more to read
            return;
        }

        JSONObject jsonRootObject = JsonUtils.parseObject(payloadFromChakram.getString("Payload"));
        JSONObject jsonFaultResponse = jsonRootObject.optJSONObject("faultResponse");

        if (jsonFaultResponse == null)
        {
            // A reply without a dueDate key passes optString's "" to the formatter rather than
            // null.
            this.dueDate = DateUtils2.formatIsoDate(jsonRootObject.optString("dueDate"));
            return;
        }

        this.faultString = jsonFaultResponse.optString("string");
        this.faultCode = jsonFaultResponse.optString("code");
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

    public String getDueDate()
    {
        return this.dueDate;
    }
    //endregion
}
