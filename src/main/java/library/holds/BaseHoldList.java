package library.holds;

/**
 * Base of a back end's paged list of the patron's holds.
 */
public abstract class BaseHoldList {
}
