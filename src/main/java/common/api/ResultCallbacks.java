package common.api;

import android.os.IInterface;

import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;

/**
 * A remote interface with a single call.
 */
public interface ResultCallbacks extends IInterface {

    /**
     * The remote interface's only call, passing the callbacks with the request.
     */
    void initialize(IGmsCallbacks callbacks, GetServiceRequest request);
}
