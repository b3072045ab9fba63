/*
 * Receives hold outcomes; AccountManager reports a fault-free placement through onHoldEmpty.
 */
package callbacks;

public interface HoldCallback extends SessionCallback {
	public void onHoldEmpty(String faultString);
	public void onHoldError(String faultString);
	public void onHoldSuccess();
}
