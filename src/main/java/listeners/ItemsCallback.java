package listeners;

/**
 * Told when a results list has loaded, or that it could not be loaded (with the reason).
 */
public interface ItemsCallback {
    void onItemsLoaded();
    /**
     * error is the reason to show in place of the list.
     */
    void onNoResults(String error);
}
