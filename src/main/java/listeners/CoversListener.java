package listeners;

/**
 * Told when the cover flow's records are in, or that there are none to show (no titles
 * configured, or the look-up failed).
 */
public interface CoversListener {
    void onCoversReady();
    /**
     * Called instead of onCoversReady when there is nothing to show.
     */
    void onClear();
}
