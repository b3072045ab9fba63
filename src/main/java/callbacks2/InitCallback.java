package callbacks2;

import android.os.Bundle;

/**
 * onResult delivers a Bundle, while onCreate carries no data.
 */
public interface InitCallback {
    void onResult(Bundle bundle);
    void onCreate();
}
