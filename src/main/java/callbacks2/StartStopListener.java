/*
 * Paired callbacks signalling a start and a stop of some activity.
 */
package callbacks2;

public interface StartStopListener {
    void onStart();
    void onStop();
}
