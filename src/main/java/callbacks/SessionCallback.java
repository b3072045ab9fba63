package callbacks;

/**
 * Notified when the server reports that the user's session has timed out.
 */
public interface SessionCallback {
	/**
	 * Called instead of the normal result when a fault reports a timed-out session.
	 */
	public void onSessionTimeout();
}
