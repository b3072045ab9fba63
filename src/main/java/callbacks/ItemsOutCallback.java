package callbacks;

import java.util.ArrayList;

/**
 * Receives one page of checked-out items with the page numbers and count.
 */
public interface ItemsOutCallback  extends SessionCallback {
	public void onItemsOut(ArrayList<Object> items, int pageNumber, int previousPage, int currentIndex);
	public void onItemsOutError(String faultString);
}
