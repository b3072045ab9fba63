package listeners;

/**
 * Told when the list has been scrolled to its last loaded item and another page should load.
 */
public interface NextPageListener {
    /**
     * Carries no page number; the implementer loads the page after the last one it has.
     */
    void onNextPage();
}
