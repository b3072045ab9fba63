/*
 * Wraps one loaned-item JSON entry as a loan: due date, item id, checkout date, renewal count and
 * title, with dates converted to display form by DateFormatUtils.formatDate. isDueToday compares
 * the due date with today's calendar date.
 */
package app.catalog3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import library.holds.BaseLoan;
import org.json.JSONObject;
import dates.DateFormatUtils;

public class LoanedItem extends BaseLoan {
	private String checkedOutDate;
	private String dueDate;
	private String itemId;
	private String renewalCount;
	private String title;

	/**
	 * Only DateDue is read at the top level. The other fields live under ItemId and Ext, and they
	 * stay null when those objects are absent.
	 */
	public LoanedItem(JSONObject itemObj) {

		dueDate = DateFormatUtils.formatDate(itemObj.optString(
                "DateDue", ""));

        JSONObject itemIdObj = itemObj.optJSONObject("ItemId");
		if (itemIdObj != null) {
			itemId = itemIdObj.optString(
                    "ItemIdentifierValue", "");
		}

		JSONObject ext = itemObj.optJSONObject("Ext");
		if (ext != null) {
			checkedOutDate = DateFormatUtils.formatDate(ext.optString(
                    "DateCheckedOut", ""));
			renewalCount = ext.optString("RenewalCount", "");

			JSONObject objDescription = ext
					.optJSONObject("BibliographicDescription");
			if (objDescription != null) {
				title = objDescription.optString("Title", "");
			}
		}
	}
    @Override
    public String getCheckoutDate() {
		return checkedOutDate;
	}

	@Override
	public String getDueDate() {
		return dueDate;
	}

	@Override
	public String getId() {
		return itemId;
	}

    @Override
    public String getLibraryDescription() {
        return "";
    }

    @Override
    public List<Object> getFormats() {
        return null;
    }

    public String getStatusMessage() {
        return null;
    }

    /**
     * The loan record read here carries no remaining-renewals count, so this is "".
     */
    @Override
    public String getRenewalsRemaining() {
        return "";
    }

    @Override
    public String getRenewals() {
		return renewalCount;
	}

	@Override
	public String getTitle() {
		return title;
	}   @Override
	public boolean isDueToday() {
		// Parses the display-form due date back with parseDefault, then compares both dates as
		// yyyyMMdd in the device time zone, so the time of day is ignored. A null or unparseable
		// date gives false.
		if (dueDate != null) {
			Date d = DateFormatUtils.parseDefault(dueDate);
			if (d != null) {
				Date now = new Date();
				SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
				return dateFormatter.format(d).equals(dateFormatter.format(now));
			}
		}
		return false;
	}

}
