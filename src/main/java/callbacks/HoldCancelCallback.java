/*
 * Receives the outcome of cancelling a hold: success or a fault message.
 */
package callbacks;

public interface HoldCancelCallback extends SessionCallback { 
	public void onHoldCancelSuccess(String faultString);
	public void onHoldCancelError(String faultString);
}
