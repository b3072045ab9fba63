package app.catalog2;

import org.json.JSONObject;

import app.config.FacetValueBase;

/**
 * One value of a Sirsi search facet: an item type or language policy, a search type or a
 * library. Sirsi's facets carry no hit counts.
 */
public class PolicyInfo extends FacetValueBase
{
    //region Private fields
    private String value;
    private String displayValue;
    //endregion

    //region Constructors
    /**
     * Built from one entry of a policy list; the policy id is what the search filters on.
     *
     * @param json One "policyInfo" entry.
     */
    public PolicyInfo(JSONObject json)
    {
        // Missing keys give "" rather than null.
        this.value = json.optString("policyID", "");
        this.displayValue = json.optString("description", "");
    }

    /**
     * Built in the app for the search types and the libraries; none starts selected.
     */
    public PolicyInfo(String displayValue, String value, boolean selected)
    {
        // Note the argument order: the label comes before the value.
        this.displayValue = displayValue;
        this.value = value;
    }
    //endregion

    //region FacetValueBase methods
    @Override
    public String getValue()
    {
        return this.value;
    }

    @Override
    public String getDisplayValue()
    {
        return this.displayValue;
    }

    @Override
    public int getCount()
    {
        // Always 0, so no count is shown.
        return 0;
    }
    //endregion
}
