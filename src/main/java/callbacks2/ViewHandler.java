/*
 * Receives a list of loaded items, and separately an error message.
 */
package callbacks2;

import java.util.ArrayList;

public interface ViewHandler {
    void onItemsLoaded(ArrayList<Object> items);
    void onError(String message);
}
