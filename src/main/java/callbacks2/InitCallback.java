package callbacks2;

import android.os.Bundle;

/**
 * onInitFailed delivers a Bundle with the "errorCode", while onInitSucceeded carries no data.
 */
public interface InitCallback {
    void onInitFailed(Bundle bundle);
    void onInitSucceeded();
}
