/*
 * Callback that receives either a list of result objects or an error message.
 */
package app.callback;

import java.util.List;

public interface FacetListener {
    void onFailure(String error);
    void onItems(List<Object> result);
}
