package library.holds;

import org.json.JSONObject;

/**
 * Details to enable placement of a volume hold by a user.
 */
public class VolumeHoldInfo {

    /**
     * Whether a volume hold can be placed.
     */
    private boolean volumeHold;

    /**
     * The default branch for the hold.
     */
    private String defaultBranchId;


    /**
     * Constructed with the JSON hold details.
     *
     * @param holdInfo The info.
     */
    public VolumeHoldInfo(JSONObject holdInfo) {
        // Absent keys give false here; optString without a fallback gives an empty string, not
        // null.
        this.volumeHold = holdInfo.optBoolean("volumeHold", false);
        this.defaultBranchId = holdInfo.optString("defaultBranchId");
    }

    public boolean getVolumeHold() {
        return volumeHold;
    }

    public String getDefaultBranchId() {
        return defaultBranchId;
    }
}
