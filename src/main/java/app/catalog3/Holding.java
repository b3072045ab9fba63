/*
 * Reads one holding from a JSON object: call number, shelf location, format, and an availability
 * text taken from circulations.circulation.availableNow.value. The fields start as "", so a getter
 * returns "" rather than null when its data never arrives.
 */
package app.catalog3;

import android.content.res.Resources;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import library.holds.HoldingBase;
import org.json.JSONObject;

class Holding extends HoldingBase {

	private String library = "";
	private String localLocation = "";
	private String callNumber = "";
	private String availability = "";

	private String format = "";
	private String itemStatus = "";
	private String volume = "";

	public Holding(JSONObject obj) {
		super();

		callNumber = obj.optString("callNumber");
		localLocation = obj.optString("localLocation");
		format = obj.optString("format");

		// Each missing level returns early with availability still "", so the status is blank
		// rather than IN or OUT.
		JSONObject circulations = obj.optJSONObject("circulations");
		if (circulations == null)
			return;

		JSONObject circulation = circulations.optJSONObject("circulation");
		if (circulation == null)
			return;

		JSONObject availableNow = circulation.optJSONObject("availableNow");
		if (availableNow == null)
			return;

		String value = availableNow.optString("value");
		// Only "1" counts as in. Any other value, including "", gives the OUT string.
		if (value != null) {
			Resources resources = StacksApp.getInstance().getResources();
			if (value.equals("1")) {
				availability = resources.getString(R.string.IN);
			}
			else {
				availability = resources.getString(R.string.OUT);
			}
		}
	}

    @Override
    public String getCallNumber() {
        return callNumber;
    }

    public String getVolume() {
        return volume;
    }

    @Override
    public String getItemType() {
        return format;
    }

    @Override
    public String getStatus() {
        return availability;
    }

    public String getItemStatus() {
        return itemStatus;
    }

    /**
     * The availability answer read here carries no due dates, so this is "".
     */
    @Override
    public String getDueDate() {
        return "";
    }

    public String getLibrary() {
        return library;
    }

    @Override
    public String getCurrentLocation() {
        return localLocation;
    }
}
