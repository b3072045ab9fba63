/*
 * Receives the new due date after a renewal, or the fault message.
 */
package callbacks;

public interface RenewCallback extends SessionCallback {
	public void onRenewSuccess(String dueDate);
	public void onRenewError(String faultString);
}
