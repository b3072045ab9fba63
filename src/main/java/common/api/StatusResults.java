package common.api;

import com.google.android.gms.common.api.Status;

import api.FlaggedStatusResult;
import api.StatusResult;

/**
 * Creates a result for a status.
 */
public class StatusResults {

    public static StatusResult fromStatus(Status status) {
        // Statuses that pass j() get the flagged result type; all others get the plain one.
        if (status.j()) {
            return new FlaggedStatusResult(status);
        } else {
            return new StatusResult(status);
        }
    }
}
