/*
 * Receives one page of held items with its page numbers and total, or a fault.
 */
package callbacks;

import java.util.ArrayList;

public interface ItemsHeldCallback extends SessionCallback {
	public void onItemsHeld(ArrayList<Object> items, int start, int end, int total);
	public void onItemsHeldError(String faultString);
}
