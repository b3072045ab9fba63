/*
 * Receives one page of checked-out items with its page numbers and total, or a fault.
 */
package callbacks;

import java.util.ArrayList;

public interface ItemsOutCallback  extends SessionCallback {
	public void onItemsOut(ArrayList<Object> items, int start, int end, int total);
	public void onItemsOutError(String faultString);
}
