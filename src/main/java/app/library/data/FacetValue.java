/*
 * Holds one facet option as a label, a value and a count, with every state flag fixed to false.
 */
package app.library.data;

import app.config.FacetValueBase;

public class FacetValue extends FacetValueBase {
    private String value;
    private String label;
    private int count = 0;

    /**
     * The label comes first, then the value. This form leaves count at 0 and is the one
     * forCategory uses.
     */
    public FacetValue(String label, String value) {
        this.value = value;
        this.label = label;
    }

    public FacetValue(String label, String value, int count) {
        this.value = value;
        this.label = label;
        this.count = count;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getDisplayValue() {
        return label;
    }

    @Override
    public int getCount() {
        return count;
    }

    public boolean isFiltered() {
        return false;
    }

    public boolean isSelected() {
        return false;
    }

    public boolean isExpanded() {
        return false;
    }

    public boolean isRemovable() {
        return false;
    }

    public boolean isDisabled() {
        return false;
    }
}
