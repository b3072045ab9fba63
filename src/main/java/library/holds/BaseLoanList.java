package library.holds;

/**
 * Base of a back end's paged list of the patron's loans.
 */
public abstract class BaseLoanList {
}
