package library.holds;

/**
 * A fee the patron owes, as listed on the fees tab.
 */
public abstract class BaseFine {

    /**
     * The currency of the amount; may be empty.
     */
    public abstract String getCurrency();

    /**
     * The amount still owed, as shown.
     */
    public abstract String getAmount();

    /**
     * The date the fee was billed, as shown.
     */
    public abstract String getDateBilled();

    /**
     * What the fee is for.
     */
    public abstract String getReason();

    /**
     * The library that billed the fee.
     */
    public abstract String getLibraryDescription();

    /**
     * The title of the item the fee is for; null when the fee is not tied to an item.
     */
    public abstract String getTitle();
}
