package library.holds;

/**
 * One copy of a record in a branch, as listed under that branch on the record's holdings.
 */
public abstract class HoldingBase {

    /**
     * The call number that locates the copy on the shelf, as shown.
     */
    public abstract String getCallNumber();

    /**
     * The date the copy is due back; empty while it is on the shelf.
     */
    public abstract String getDueDate();

    /**
     * The kind of item, such as a book or a DVD.
     */
    public abstract String getItemType();

    /**
     * Where the copy is now.
     */
    public abstract String getCurrentLocation();

    /**
     * The status text shown for the copy.
     */
    public abstract String getStatus();
}
