/*
 * Receives the records found for a batch of ISBNs, or an error.
 */
package callbacks;

import java.util.List;

public interface IsbnRecordsCallback {
	public void onIsbnRecords(List<Object> records);
	public void onIsbnRecordsError(String faultString);
}
