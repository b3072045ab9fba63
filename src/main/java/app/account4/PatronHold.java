/*
 * Turns one hold-request row from JSON into a hold entry with its ID, status text, title, pickup
 * branch, queue position and formatted pickup-by date. The StatusID string drives isSuspended,
 * isAvailable and sortsLast.
 */
package app.account4;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateFormatter;
import library.holds.HoldItem;

public class PatronHold extends HoldItem {
    String statusId = "";
    String statusDescription = "";
    String title = "";
    String pickupBranch = "";
    String queuePosition = "";
    String pickupByDate = "";
    String holdRequestId = "";
    boolean sortsLast = false;

    /**
     * Each getString throws JSONException when its key is absent, so a row missing any of these
     * keys fails to build.
     */
    public PatronHold(JSONObject obj) throws JSONException {
        holdRequestId = obj.getString("HoldRequestID");
        statusDescription = obj.getString("StatusDescription");
        title = obj.getString("Title");
        pickupBranch = obj.getString("PickupBranchName");
        pickupByDate = DateFormatter.formatDate(obj.getString("PickupByDate"));

        queuePosition = obj.getString("QueuePosition");
        statusId = obj.getString("StatusID");

        // Holds in any status other than 5, 6, 8 and 16 are listed after the others.
        if (!statusId.equals("5") && !statusId.equals("6") && !statusId.equals("8")) {
            // For example, StatusID "3" sets sortsLast to true, while "16" leaves it false.
            sortsLast = !statusId.equals("16");
        }

    }

    @Override
    public String getId() {
        return holdRequestId;
    }

    @Override
    public String getPickupLibrary() {
        return pickupBranch;
    }

    @Override
    public String getAvailableExpires() {
        return pickupByDate;
    }

    @Override
    public String getQueuePosition() {
        return queuePosition;
    }

    @Override
    public String getStatus() {
        return statusDescription;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Suspension and availability are both read from the same StatusID text, so at most one of
     * them is true.
     */
    @Override
    public boolean isSuspended() {
        return statusId.equals("16");
    }

    @Override
    public boolean isAvailable() {
        return statusId.equals("6");
    }

    public boolean sortsLast() {
        return sortsLast;
    }

}
