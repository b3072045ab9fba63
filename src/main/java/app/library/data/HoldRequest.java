/*
 * Adapts one user-request JSON object to HoldItem. Every field is read once in the constructor,
 * and the status string alone decides availability.
 */
package app.library.data;

import org.json.JSONObject;

import dates.DateFormatUtils;
import library.holds.HoldItem;

public class HoldRequest extends HoldItem {
    private String requestId;
    private String title;
    private String pickupLocation;
    private String expiryDate;
    private String placeInQueue;
    private String requestStatus;

    public HoldRequest(JSONObject request) {
        requestId = request.optString("request_id", "");
        String description = request.optString("description", "");
        title = request.optString("title");
        pickupLocation = request.optString("pickup_location");
        expiryDate = DateFormatUtils.formatDate(request.optString("expiry_date"));
        // A missing or non-numeric place_in_queue gives 0, so the queue position reads "0".
        placeInQueue = Integer.toString(request.optInt("place_in_queue"));
        requestStatus = request.optString("request_status");
    }

    /**
     * Cancel and suspend are not offered for these requests; both flags are constant false.
     */
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean isSuspended() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        // Only the exact status "ON_HOLD_SHELF" counts as available; any other status, including
        // "", gives false.
        return "ON_HOLD_SHELF".equals(requestStatus);
    }

    @Override
    public String getId() {
        return requestId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPickupLibrary() {
        return pickupLocation;
    }

    @Override
    public String getAvailableExpires() {
        return expiryDate;
    }

    @Override
    public String getQueuePosition() {
        return placeInQueue;
    }

    @Override
    public String getStatus() {
        return requestStatus;
    }
}
