/*
 * Receives the holdings titles for a record, or a fault message.
 */
package callbacks;

import java.util.List;

public interface BibHoldingsCallback {
	public void onBibHoldings(List<Object> titles);
	public void onBibHoldingsError(String faultString);
}
