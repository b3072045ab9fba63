/*
 * Two-method callback: one method takes a SearchResults object, the other a plain text message.
 */
package callback;

import app.search.model.SearchResults;

public interface MessageListener {
    void onResult(SearchResults result);
    void onMessage(String message);
}
