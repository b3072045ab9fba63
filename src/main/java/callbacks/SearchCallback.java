/*
 * Reports search progress as index of max, or a search fault message.
 */
package callbacks;

public interface SearchCallback extends SessionCallback {
	public void onSearchProgress(int index, int max);
	public void onSearchError(String faultString);
}
