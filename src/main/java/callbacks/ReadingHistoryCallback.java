/*
 * Receives one page of reading history with its page numbers and total count, or a fault message.
 */
package callbacks;

import java.util.ArrayList;

public interface ReadingHistoryCallback  extends SessionCallback {
	public void onReadingHistory(ArrayList<Object> items, int start, int end, int total);
	public void onReadingHistoryError(String faultString);
}
