/*
 * Adapts one hold record from JSON to the base hold item's getters. Fields are read once at
 * construction, with "" for missing keys, and the status text is looked up in the app's string
 * resources depending on whether the "found" value marks the hold available.
 */
package account2;

import android.content.Context;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;


import org.json.JSONObject;

public class HoldItem extends library.holds.HoldItem {
	private String reserveId;
	private String branchName;
	private String title;
	private String found;
	
	
	public HoldItem(JSONObject hold) {
		reserveId = hold.optString("reserve_id", "");
		title = hold.optString("title", "");
		hold.optString("branchcode", "");
		branchName = hold.optString("branchname", "");
		found = hold.optString("found", "");
	}
	
	
	@Override
	public String getId() {
		return reserveId;
	}
	
	
	@Override
	public String getPickupLibrary() {
		return branchName;
	}
	
	
	@Override
	public String getAvailableExpires() {
		// Availability expiry and expiration date are not in this record and return null.
		return null;
	}


	public String getExpirationDate() {
		return null;
	}


	/**
	 * The hold record read here carries no queue position, so this is "".
	 */
	@Override
	public String getQueuePosition() {
		return "";
	}


	@Override
	public String getStatus() {
		// Both branches fetch the same application context; only the resource id differs between
		// available and in process.
		Context applicationContext;
		int i;
		if (isAvailable()) {
			applicationContext = StacksApp.getInstance().getApplicationContext();
			i = R.string.HOLD_CELL_STATUS_AVAILABLE;
		} else {
			applicationContext = StacksApp.getInstance().getApplicationContext();
			i = R.string.HOLD_CELL_STATUS_IN_PROCESS;
		}
		return applicationContext.getString(i);
	}
	
	
	@Override
	public String getTitle() {
		return title;
	}
	
	
	@Override
	public boolean isSuspended() {
		return false;
	}
	
	
	// "W" marks a hold that is waiting for pickup
	@Override
	public boolean isAvailable() {
		return found.equals("W");
	}
}
