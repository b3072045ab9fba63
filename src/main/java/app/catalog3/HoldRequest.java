/*
 * Wraps one RequestedItem JSON entry as a hold, reading the pickup location, queue position,
 * title, request id and need-before date. Its getters turn these into display text: they look up
 * the branch name for the pickup location and fetch localized status strings through the
 * application context.
 */
package app.catalog3;

import android.content.Context;

import app.init.BranchLookup;
import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import library.holds.HoldItem;
import org.json.JSONObject;
import dates.DateFormatUtils;

public class HoldRequest extends HoldItem {
    private String pickupLocation;
    private String neededBefore;
    private int holdQueuePosition = 0;
    private String title;

    private String requestId;

    public HoldRequest(JSONObject holdObj) {
		JSONObject childObj;

        pickupLocation = holdObj.optString("PickupLocation", "");
		// A missing HoldQueuePosition defaults to 0, which isAvailable reports as available.
		holdQueuePosition = holdObj.optInt("HoldQueuePosition", 0);
        title = holdObj.optString("Title", "");
        childObj = holdObj.optJSONObject("RequestId");
		if (childObj != null) {
			requestId = childObj.optString("RequestIdentifierValue", "");
		}
		JSONObject ext = holdObj.optJSONObject("Ext");
		if (ext != null) {
			JSONObject objBibDesc = ext.optJSONObject("BibliographicDescription");
			if (objBibDesc != null) {
				neededBefore = DateFormatUtils.formatDate(objBibDesc
						.optString("NeedBeforeDate", ""));
			}
		}

	}



    @Override
    public String getId() {
		return requestId;
	}

	@Override
	public String getPickupLibrary() {
        return BranchLookup.getAccountName(pickupLocation);
	}

	@Override
	public String getAvailableExpires() {
		return neededBefore;
	}

	@Override
	public String getQueuePosition() {
		// -1 is shown as blank. Any other value, including 0, is shown as its number.
		if (holdQueuePosition == -1) {
			return "";
		}
		return "" + holdQueuePosition;
	}

	@Override
	public String getStatus() {
		Context appCtx = StacksApp.getInstance().getApplicationContext();
		// Status depends only on the queue position: 0 gives the available string, and anything
		// else gives the in-process string.
		if (isAvailable()) {
			return appCtx.getString(R.string.HOLD_CELL_STATUS_AVAILABLE);
		}

		return appCtx.getString(R.string.HOLD_CELL_STATUS_IN_PROCESS);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSuspended() {
		return false;
	}   @Override
	public boolean isAvailable() {
		return (holdQueuePosition == 0);
	}

}
