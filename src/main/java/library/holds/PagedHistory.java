package library.holds;

/**
 * Base of a back end's paged list of the patron's reading history.
 */
public abstract class PagedHistory {
}
