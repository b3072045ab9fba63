package app.account4;

import app.config.FacetValueBase;

/**
 * One option of a ResultList: a search type, sort order or format. The label is what the list
 * shows and what the search request looks the catalog's code up by; options carry no count.
 */
public class FacetOption extends FacetValueBase {
    private String label;
    private String code;

    public FacetOption(String label, String code) {
        this.label = label;
        this.code = code;
    }

    /**
     * The label, not the code, is the value, so two options with the same label cannot be told
     * apart.
     */
    @Override
    public String getValue() {
        return label;
    }

    @Override
    public String getDisplayValue() {
        return label;
    }

    /**
     * Always 0, so lists show no count for these options.
     */
    @Override
    public int getCount() {
        return 0;
    }
}
