/*
 * Models a single facet value: a raw value, a display text, a hit count, and a FacetType that
 * drives the date, limiter, expander and collapsible checks.
 */
package app.search.model;

import org.json.JSONObject;

import app.config.FacetValueBase;

public class FacetValue extends FacetValueBase implements Comparable<FacetValue> {
    public static enum FacetType {
        FILTER,
        DATE,
        LIMITER,
        EXPANDER
    }

    private String value;
    private String displayValue;

    private int count;

    /**
     * Only the three-argument constructor sets the type. Values parsed from JSON keep FILTER, so
     * they are not collapsible, limiters, expanders or dates.
     */
    private FacetType type = FacetType.FILTER;


    public FacetValue(String value, String displayValue, FacetType type) {
        this.value = value;
        this.displayValue = displayValue;
        this.type = type;
    }

    public FacetValue(JSONObject facet) {
        value = facet.optString("Value");
        // The display text comes from the same "Value" key as the raw value, so the two strings
        // are equal for JSON-built entries.
        displayValue = facet.optString("Value");
        // Count defaults to 0 when the key is absent. Values built with the three-argument
        // constructor also keep count 0.
        count = facet.optInt("Count", 0);
        facet.optString("AddAction");
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getDisplayValue() {
        return displayValue;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isCollapsible() {
        return isLimiter() || isExpander();
    }

    @Override
    public boolean isExpander() {
        return type == FacetType.EXPANDER;
    }

    @Override
    public boolean isLimiter() {
        return type == FacetType.LIMITER;
    }

    @Override
    public boolean isDate() {
        return type == FacetType.DATE;
    }

    @Override
    public boolean isClearable() {
        return false;
    }


    @Override
    public int compareTo(FacetValue f) {
        // Compares display text while ignoring case. A null displayValue, which the three-argument
        // constructor allows, makes this call throw.
        return displayValue.compareToIgnoreCase(f.getDisplayValue());
    }
}
