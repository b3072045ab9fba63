/*
 * Lifecycle calls a host forwards to its loaded delegate.
 */
package app.lifecycle;

import android.os.Bundle;

public interface LifecycleCallbacks {
    void onCreate(Bundle bundle);
    void onLowMemory();
    void onPause();
    void onStart();
    void onStop();
}
