/*
 * Queried for result count, search-in-progress state and whether more results remain.
 */
package callbacks2;

public interface PagingListener {
    Integer getResultCount();
    Boolean isSearching();
    Boolean hasMoreResults();
}
