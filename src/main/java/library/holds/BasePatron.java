package library.holds;

/**
 * The patron that a back end's login leaves in the session; the account screens show it.
 */
public abstract class BasePatron {

    /**
     * The id of the patron's home branch, used to preselect the pickup branch.
     */
    public abstract String getHomeBranchId();

    /**
     * The name of the branch the patron is assigned to.
     */
    public abstract String getAssignedBranch();

    /**
     * The patron's card number.
     */
    public abstract String getBarcode();

    /**
     * The expiry date of the patron's card, as shown.
     */
    public abstract String getExpiryDate();

    /**
     * The patron's name, as shown.
     */
    public abstract String getName();

    /**
     * True when there is a card number to draw as a barcode.
     */
    public boolean hasBarcode() {
        // Null and empty both count as no barcode; getBarcode is called twice, so it should return
        // the same value each time.
        return getBarcode() != null && !getBarcode().isEmpty();
    }
}
