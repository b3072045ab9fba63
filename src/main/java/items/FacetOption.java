package items;

import app.config.FacetValueBase;

/**
 * One option of a content list's filter. A DATE option stands for a date range, picked in the
 * filters dialog rather than selected as a value.
 */
public class FacetOption extends FacetValueBase {

    public enum Type {
        FILTER,
        DATE
    }

    private String id;
    private String label;
    private Type type;

    public FacetOption(String id, String label) {
        // Options read from "values" are always FILTER; a DATE option needs the three-argument
        // constructor.
        this(id, label, Type.FILTER);
    }

    public FacetOption(String id, String label, Type type) {
        this.id = id;
        this.label = label;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String getValue() {
        // getValue gives the id and getDisplayValue the label, so two options with one label still
        // differ by value.
        return id;
    }

    @Override
    public String getDisplayValue() {
        return label;
    }

    /**
     * The content API gives no counts per option.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isDate() {
        return type == Type.DATE;
    }
}
