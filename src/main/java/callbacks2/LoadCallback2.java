/*
 * Serializable single-method callback invoked when something finishes.
 */
package callbacks2;

import java.io.Serializable;

public interface LoadCallback2 extends Serializable {
    void onFinish();
}
