package model;

import app.config.FacetValueBase;

/**
 * One search field of an IndexSection: the label shown and recorded as the selection, and the
 * index code the search sends for it. Fields carry no count.
 */
public class SearchFilter extends FacetValueBase {
    private String value;
    private String index;

    public SearchFilter(String value, String index) {
        this.value = value;
        this.index = index;
    }

    @Override
    public String getValue() {
        // The label serves as both value and display text; the index code is only reached through
        // getIndex.
        return value;
    }

    @Override
    public String getDisplayValue() {
        return value;
    }

    @Override
    public int getCount() {
        return 0;
    }

    public String getIndex() {
        return index;
    }
}
