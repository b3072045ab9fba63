package common.api;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;

/**
 * Creates a result for a status.
 */
public class StatusResults {

    public static ApiException fromStatus(Status status) {
        // Statuses that have a resolution get the resolvable result type; all others get the plain one.
        if (status.hasResolution()) {
            return new ResolvableApiException(status);
        } else {
            return new ApiException(status);
        }
    }
}
