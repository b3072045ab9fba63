package library.holds;

import callbacks2.LoadCallback2;

/**
 * A hold the patron has placed, as listed on the holds tab.
 */
public abstract class HoldItem {

    /**
     * The id that cancelling the hold sends to the back end.
     */
    public abstract String getId();

    /**
     * Where the item is to be picked up.
     */
    public abstract String getPickupLibrary();

    /**
     * The date until which an available hold waits for pickup, as shown.
     */
    public abstract String getAvailableExpires();

    /**
     * The patron's place in the queue for the item.
     */
    public abstract String getQueuePosition();

    /**
     * The status text shown for the hold.
     */
    public abstract String getStatus();

    /**
     * Can be unknown until load has run when isLoaded is false.
     */
    public abstract String getTitle();

    /**
     * True while the hold is suspended.
     */
    public abstract boolean isSuspended();

    /**
     * True when the item is ready for pickup.
     */
    public abstract boolean isAvailable();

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
