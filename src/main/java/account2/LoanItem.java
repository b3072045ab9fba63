/*
 * Adapts one loan record from JSON to the base loan getters, copying its fields at construction
 * with "" for absent keys and both dates passed through DateFormatUtils. The library name is
 * looked up from the branch code on each call, and the due-today test parses the formatted due
 * date again.
 */
package account2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import library.holds.BaseLoan;

import org.json.JSONObject;

import app.init.BranchLookup;
import dates.DateFormatUtils;

public class LoanItem extends BaseLoan {
	private String itemNumber;
	private String title;
	private String reserveDate;
	private String dueDate;
	private String branchCode;
	
	
	public LoanItem(JSONObject loan) {
		itemNumber = loan.optString("itemnumber", "");
		title = loan.optString("title", "");
		reserveDate = DateFormatUtils.formatDate(loan.optString("reservedate", ""));
		dueDate = DateFormatUtils.formatDate(loan.optString("date_due", ""));
		branchCode = loan.optString("branchcode", "");
	}
	
	
	@Override
	public String getCheckoutDate() {
		// The checkout date is taken from the record's "reservedate" value.
		return reserveDate;
	}
	
	
	@Override
	public String getDueDate() {
		return dueDate;
	}
	
	
	@Override
	public String getId() {
		return itemNumber;
	}
	
	
	@Override
	public String getLibraryDescription() {
		if (branchCode.isEmpty()) {
			return "";
		}
		
		return BranchLookup.getAccountName(branchCode);
	}
	
	
	@Override
	public List<Object> getFormats() {
		// Formats and author are not in this record and come back as null.
		return null;
	}
	
	
	public String getAuthor() {
		return null;
	}
	
	
	public String getBarcode() {
		return "";
	}
	
	
	/**
	 * The loan record read here carries no renewal counts, so both are "".
	 */
	@Override
	public String getRenewalsRemaining() {
		return "";
	}
	
	
	@Override
	public String getRenewals() {
		return "";
	}
	
	
	@Override
	public String getTitle() {
		return title;
	}
	
	
	@Override
	public boolean isDueToday() {
		if (dueDate != null) {
			Date d = DateFormatUtils.parseDefault(dueDate);
			if (d != null) {
				Date today = new Date();
				// Comparing yyyyMMdd strings ignores the time of day, so any due moment on today's
				// calendar day counts, judged in the device's default time zone.
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
				String s1 = df.format(d);
				String s2 = df.format(today);
				return s1.equals(s2);
			}
		}
		return false;
	}
}
