/*
 * Callback that receives a list of result objects or an error message.
 */
package app.callback2;

import java.util.List;

public interface ResultListener {
    void onResults(List<Object> results);
    void onError(String error);
}
