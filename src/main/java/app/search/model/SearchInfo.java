/*
 * Builds four groups of facet choices for a search. Sort orders and search fields come from the
 * payload's AvailableSearchCriteria, and expanders and limiters come from the maps held by
 * SearchManager's search limits. Each group gets a localized heading and a short key, and each
 * entry becomes a FacetValue made of an id and a label. Expander and limiter labels pass through
 * translateLabel, so known English names show localized text.
 */
package app.search.model;

import android.os.Bundle;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.search2.SearchManager;
import util.JsonUtils;

/**
 * The sort, search field, expander and limiter groups that a search can offer.
 */
public class SearchInfo {

    private FacetGroup fieldFacets;
    private FacetGroup expanderFacets;
    private FacetGroup sortFacets;
    private FacetGroup limiterFacets;
    public SearchInfo(Bundle bundle) {
        JSONObject jsonObject = JsonUtils.parse(bundle.getString("Payload"));
        jsonObject = jsonObject.optJSONObject("AvailableSearchCriteria");
        JSONArray availableSorts = jsonObject.optJSONArray("AvailableSorts");
        // Sorts are built only when the array is present, so getSorts returns null for a payload
        // without AvailableSorts. Each element is cast to JSONObject, and a missing Label or Id
        // becomes an empty string through optString.
        if(availableSorts != null) {
            String name = StacksApp.getInstance().getString(R.string.facet_category_order_by);
            sortFacets = new FacetGroup(name, "sort");
            for(int i = 0; i < availableSorts.length(); i++) {
                String label = ((JSONObject)availableSorts.opt(i)).optString("Label");
                String id = ((JSONObject)availableSorts.opt(i)).optString("Id");
                sortFacets.addFacet(new FacetValue(id, label, FacetValue.FacetType.FILTER));
            }
        }
        JSONArray availableSearchFields = jsonObject.optJSONArray("AvailableSearchFields");
        // Same pattern as sorts, except the id comes from FieldCode; getFields stays null when the
        // array is absent.
        if(availableSearchFields != null) {
            String name = StacksApp.getInstance().getString(R.string.facet_category_keyword);
            fieldFacets = new FacetGroup(name, "field");
            for(int i = 0; i < availableSearchFields.length(); i++) {
                String label = ((JSONObject)availableSearchFields.opt(i)).optString("Label");
                String fieldCode = ((JSONObject)availableSearchFields.opt(i)).optString("FieldCode");
                fieldFacets.addFacet(new FacetValue(fieldCode, label, FacetValue.FacetType.FILTER));
            }
        }
        // Unlike sorts and fields, the expander and limiter groups are always created, even when
        // empty. Their entries follow the maps' iteration order.
        Map<String, String> expandersMap = SearchManager.getSearchLimits().getExpandersMap();
        String name = StacksApp.getInstance().getString(R.string.facet_category_expanders);
        expanderFacets = new FacetGroup(name, "expanders");
        Iterator it = expandersMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            String label = (String)pair.getValue();
            String key = (String)pair.getKey();
            // The map key becomes the facet id and the value its label; for example, an entry
            // whose value is Full Text is shown with the label_full_text string.
            expanderFacets.addFacet(new FacetValue(key, translateLabel(label), FacetValue.FacetType.EXPANDER));
        }
        Map<String, String> limiters = SearchManager.getSearchLimits().getLimitersMap();
        name = StacksApp.getInstance().getString(R.string.facet_category_limiters);
        limiterFacets = new FacetGroup(name, "limiters");
        for(Map.Entry<String, String> entry : limiters.entrySet()) {
            String label = entry.getValue();
            String key = entry.getKey();
            // Limiters are given FacetType.LIMITER, which is what sets them apart from expanders.
            limiterFacets.addFacet(new FacetValue(key, translateLabel(label), FacetValue.FacetType.LIMITER));
        }

    }

    /**
     * Matching is exact and case-sensitive on seven known labels; any other alias, including a
     * differently cased one, is returned unchanged.
     */
    private String translateLabel(String alias) {
        switch (alias) {
            case "Peer Reviewed":
                return StacksApp.getInstance().getString(R.string.label_peer_reviewed);
            case "References Available":
                return StacksApp.getInstance().getString(R.string.label_references_available);
            case "Library Collection":
                return StacksApp.getInstance().getString(R.string.label_library_collection);
            case "Catalog Only":
                return StacksApp.getInstance().getString(R.string.label_catalog_only);
            case "Full Text":
                return StacksApp.getInstance().getString(R.string.label_full_text);
            case "Thesaurus":
                return StacksApp.getInstance().getString(R.string.label_thesaurus);
            case "Enhanced Subject Precision":
                return StacksApp.getInstance().getString(R.string.label_enhanced_subject_precision);
            default:
                return alias;
        }
    }

    public FacetGroup getExpanders() {
        return expanderFacets;
    }

    public FacetGroup getLimiters() {
        return limiterFacets;
    }

    public FacetGroup getFields() {
        return fieldFacets;
    }

    public FacetGroup getSorts() {
        return sortFacets;
    }

}
