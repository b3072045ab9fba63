package common.api;

import android.os.IInterface;

import com.google.android.gms.common.internal.d_2;
import com.google.android.gms.common.internal.h_2;

/**
 * A remote interface with a single call.
 */
public interface ResultCallbacks extends IInterface {

    /**
     * The remote interface's only call, passing the callbacks with the request.
     */
    void initialize(h_2 callbacks, d_2 request);
}
