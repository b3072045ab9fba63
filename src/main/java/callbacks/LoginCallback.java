/*
 * Told whether the two-step login finished, or given the failure message.
 */
package callbacks;

public interface LoginCallback {
	public void onLoginSuccess();
	public void onLoginError(String faultString);
}
