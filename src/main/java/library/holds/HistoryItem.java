package library.holds;

/**
 * An item the patron had out before, as listed on the reading history tab.
 */
public abstract class HistoryItem {

    /**
     * The author as shown on the tab.
     */
    public abstract String getAuthor();

    /**
     * The date the item went out, as shown.
     */
    public abstract String getCheckoutDate();

    /**
     * The kind of item, such as a book or a DVD.
     */
    public abstract String getItemType();

    /**
     * The library the item went out from.
     */
    public abstract String getLibraryDescription();

    /**
     * The title as shown on the tab.
     */
    public abstract String getTitle();
}
