package app.config;

/**
 * One selectable value of a facet group in the filters dialog. Plain facet values are none of the
 * special kinds (date range, limiter, expander).
 */
public abstract class FacetValueBase {

    public abstract String getValue();

    public abstract String getDisplayValue();

    /**
     * The filters list hides the count when it is zero or less.
     */
    public abstract int getCount();

    /**
     * Limiters and expanders: switched on and off in place rather than applied as a filter.
     */
    public boolean isCollapsible() {
        // Decides the check-box row in the filters list. isDate is checked first there, so a date
        // entry never gets a check box.
        return false;
    }

    public boolean isExpander() {
        return false;
    }

    public boolean isLimiter() {
        return false;
    }

    /**
     * The publication date range entry.
     */
    public boolean isDate() {
        return false;
    }

    public boolean isClearable() {
        return false;
    }
}
