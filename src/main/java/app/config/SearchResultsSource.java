/*
 * An abstract contract for a result set that reports its total count and the result objects it has
 * loaded.
 */
package app.config;

import java.util.ArrayList;

public abstract class SearchResultsSource {
    public abstract int getTotalCount();
    public abstract ArrayList<Object> getResults();
}
