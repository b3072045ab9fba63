/*
 * Fills an ItemList of PolicyInfo entries from the policyInfo array of a server payload, or builds
 * an unfilled list from a name and id alone.
 */
package app.catalog2;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.ItemList;
import util.JsonUtils;

public class PolicyList extends ItemList<PolicyInfo>
{
    /**
     * Construct a PolicyList object based on the ChakramPayload
     *
     * @param chakramPayload REST JSON response.
     */
    public PolicyList(Bundle chakramPayload, String name, String id)
    {
        this.name = name;
        this.id = id;
        String payload = chakramPayload.getString("Payload");
        JSONObject jsonRootObject = JsonUtils.parseObject(payload);
        JSONObject jsonFaultResponse = jsonRootObject.optJSONObject("faultResponse");
        // A fault reply is dropped without recording its code or string, so no policies are added.
        // An absent policyInfo array ends the same way.
        if (jsonFaultResponse != null)
        {
            return;
        }

        JSONArray policyList = jsonRootObject.optJSONArray("policyInfo");

        if (policyList == null)
        {
            return;
        }

        for (int i = 0; i < policyList.length(); i++)
        {
            // Each array slot becomes one PolicyInfo, added in payload order.
            PolicyInfo policyItem = new PolicyInfo(policyList.optJSONObject(i));
            items.add(policyItem);
        }
    }

    public PolicyList(String name, String id)
    {
        super(name, id);
    }
}
