/*
 * Receives one page of fees with its page numbers and total, or a fault message.
 */
package callbacks;

import java.util.ArrayList;

public interface AccountFeesCallback  extends SessionCallback {
	public void onAccountFees(ArrayList<Object> fees, int start, int end, int total);
	public void onAccountFeesError(String faultString);
}
