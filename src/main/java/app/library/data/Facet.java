/*
 * Models a search facet as a list of FacetValue items, built in one of two ways: from a server
 * JSON object that names the facet and lists its values with counts, or through forCategory from
 * the keyword or sort code maps of SearchQuery. A static map, filled once at class load from app
 * string resources, turns facet ids into display labels. getCount sums the item counts, and
 * fromResponse tells the two origins apart.
 */
package app.library.data;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.ItemList;

public class Facet extends ItemList<FacetValue> {
    /**
     * Used by forCategory, so fromResponse stays false for the built facets.
     */
    public Facet(String label, String category) {
        super(label, category);
    }

    /**
     * Insertion-ordered map from facet id to localized label, wrapped read-only once the static
     * block has filled it.
     */
    private static final Map<String, String> labels;
    private boolean fromResponse = false;

    static {
        // Each label is resolved through StacksApp.getInstance() while the class initializes, so a
        // null instance at that moment makes class initialization throw.
        Map<String, String> aMap = new LinkedHashMap<String, String>()
        {
            {
                put("creator", StacksApp.getInstance().getResources().getString(R.string.sfacet_creator));
                put("lang", StacksApp.getInstance().getResources().getString(R.string.sfacet_lang));
                put("genre", StacksApp.getInstance().getResources().getString(R.string.sfacet_genre));
                put("rtype", StacksApp.getInstance().getResources().getString(R.string.sfacet_rtype));
                put("pfilter", StacksApp.getInstance().getResources().getString(R.string.sfacet_pfilter));
                put("topic", StacksApp.getInstance().getResources().getString(R.string.sfacet_topic));
                put("creationdate", StacksApp.getInstance().getResources().getString(R.string.sfacet_creationdate));
                put("dcc", StacksApp.getInstance().getResources().getString(R.string.sfacet_dcc));
                put("lcc", StacksApp.getInstance().getResources().getString(R.string.sfacet_lcc));
                put("rvk", StacksApp.getInstance().getResources().getString(R.string.sfacet_rvk));
                put("tlevel", StacksApp.getInstance().getResources().getString(R.string.sfacet_tlevel));
                put("domain", StacksApp.getInstance().getResources().getString(R.string.sfacet_domain));
                put("fsize", StacksApp.getInstance().getResources().getString(R.string.sfacet_fsize));
                put("fmt", StacksApp.getInstance().getResources().getString(R.string.sfacet_fmt));
                put("frbrgroupid", StacksApp.getInstance().getResources().getString(R.string.sfacet_frbrgroupid));
                put("frbrtype", StacksApp.getInstance().getResources().getString(R.string.sfacet_frbrtype));
            }
        };
        labels = Collections.unmodifiableMap(aMap);
    }

    /*
    Construct new facet using json response.
     */
    public Facet(JSONObject config) {
        super();

        fromResponse = true;
        // As for the built facets, the id is the category and the name its label.
        id = config.optString("name");
        // Ids missing from labels, or mapped to an empty string, fall back to the raw id. For
        // example a "creator" facet shows its resource label, while an unmapped "foo" shows as
        // "foo".
        name = labels.get(id);
        if (name == null || name.isEmpty()) {
            name = id;
        }

        // A missing or non-array "values" entry leaves the facet with no items.
        JSONArray values = config.optJSONArray("values");
        if (values == null) {
            return;
        }
        for (int i = 0; i < values.length(); i++) {
            // Non-object entries are skipped. Each kept entry uses its "value" text as both label
            // and value, and gets a count of 0 when "count" is absent.
            JSONObject value = values.optJSONObject(i);
            if (value != null) {
                String facetId = value.optString("value","");
                int facetCount = value.optInt("count");
                FacetValue f = new FacetValue(facetId, facetId, facetCount);
                this.items.add(f);
            }
        }
    }

    /**
     * Each map entry becomes an item with the key as label and the value as value, in the map's
     * iteration order. The trailing null is returned for a constant that has no case; a null
     * argument throws in the switch.
     */
    public static Facet forCategory(FacetCategory fct) {
        switch (fct){

            case KEYWORD: {
                String keywordLabel = StacksApp.getInstance().getResources().getString(R.string.sf_category_keyword);
                Facet f1 = new Facet(keywordLabel, FacetCategory.KEYWORD.getValue());
                for (Map.Entry<String, String> i : SearchQuery.FIELD_CODES.entrySet()) {
                    String key = i.getKey();
                    String val = i.getValue();
                    f1.addItem(new FacetValue(key, val));
                }
                return f1;
            }
            case SORT: {
                String sortLabel = StacksApp.getInstance().getResources().getString(R.string.sf_category_order);
                Facet f1 = new Facet(sortLabel, FacetCategory.SORT.getValue());
                for (Map.Entry<String, String> i : SearchQuery.SORT_CODES.entrySet()) {
                    String key = i.getKey();
                    String val = i.getValue();
                    f1.addItem(new FacetValue(key, val));
                }
                return f1;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        int rc = 0;
        for (int i=0; i<this.items.size(); i++) {
            rc += this.items.get(i).getCount();
        }
        return rc;
    }

    public boolean isFromResponse() {
        return fromResponse;
    }

    /**
     * getValue supplies the category string that forCategory passes to the ItemList constructor.
     */
    public enum FacetCategory {
        KEYWORD("keyword"), SORT("sort");

        private final String value;

        private FacetCategory(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

    }
}
