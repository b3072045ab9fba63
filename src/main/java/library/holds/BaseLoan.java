package library.holds;

import java.util.List;

import callbacks2.LoadCallback2;

/**
 * An item the patron has out, as listed on the items out tab.
 */
public abstract class BaseLoan {

    /**
     * The date the item went out, as shown.
     */
    public abstract String getCheckoutDate();

    /**
     * The date the item is due, as shown.
     */
    public abstract String getDueDate();

    /**
     * The id that renewing or returning the item sends to the back end.
     */
    public abstract String getId();

    /**
     * The library the item went out from.
     */
    public abstract String getLibraryDescription();

    /**
     * The formats the item can be read in; null when the item has none to offer.
     */
    public abstract List<Object> getFormats();

    /**
     * How many renewals are left.
     */
    public abstract String getRenewalsRemaining();

    /**
     * How many times the item has been renewed.
     */
    public abstract String getRenewals();

    /**
     * Can be unknown until load has run when isLoaded is false.
     */
    public abstract String getTitle();

    /**
     * True when the item is due today.
     */
    public abstract boolean isDueToday();

    /**
     * False while the item still has details (such as its title) to fetch; load fetches them and
     * then calls onFinish. Items that arrive complete are always loaded.
     */
    public boolean isLoaded() {
        return true;
    }

    /**
     * The default reports completion at once, on the caller's thread; a subclass whose isLoaded
     * returns false overrides this and calls onFinish once its details are in.
     */
    public void load(LoadCallback2 callback) {
        callback.onFinish();
    }
}
