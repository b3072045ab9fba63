/*
 * Single-method callback with no arguments and no result, signalled through onFinished.
 */
package callback;

public interface CompletionListener {
    void onFinished();
}
