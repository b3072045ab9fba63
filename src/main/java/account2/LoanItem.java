package account2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import library.holds.BaseLoan;

import org.json.JSONObject;

import app.init.BranchLookup;
import dates.DateFormatter;

public class LoanItem extends BaseLoan {
	private String itemNumber;
	private String title;
	private String reserveDate;
	private String dueDate;
	private String branchCode;
	
	
	/**
	 * Missing keys become "" so branch lookup and due-date checks get a non-null value.
	 */
	public LoanItem(JSONObject loan) {
		itemNumber = loan.optString("itemnumber", "");
		title = loan.optString("title", "");
		reserveDate = DateFormatter.format(loan.optString("reservedate", ""));
		dueDate = DateFormatter.format(loan.optString("date_due", ""));
		branchCode = loan.optString("branchcode", "");
	}
	
	
	@Override
	public String getReserveDate() {
		return reserveDate;
	}
	
	
	@Override
	public String getDueDate() {
		return dueDate;
	}
	
	
	@Override
	public String getItemNumber() {
		return itemNumber;
	}
	
	
	@Override
	public String getBranchName() {
		// Skips the lookup for an empty branch code.
		if (branchCode.isEmpty()) {
			return "";
		}
		
		return BranchLookup.getBranchName(branchCode);
	}
	
	
	@Override
	public List<Object> getDetails() {
		return null;
	}
	
	
	@Override
	public String getAuthor() {
		return null;
	}
	
	
	@Override
	public String getBarcode() {
		return "";
	}
	
	
	@Override
	public String getTitle() {
		return title;
	}
	
	
	/**
	 * Compares calendar days only, so the time of day is ignored; e.g. a due date of 2020-03-05 at
	 * any hour matches any moment on that day.
	 */
	@Override
	public boolean isDueToday() {
		if (dueDate != null) {
			Date d = DateFormatter.parse(dueDate);
			// A due date that cannot be parsed never counts as today.
			if (d != null) {
				Date today = new Date();
				// A new formatter is made on each call, so no SimpleDateFormat instance is shared
				// between threads.
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
				String s1 = df.format(d);
				String s2 = df.format(today);
				return s1.equals(s2);
			}
		}
		return false;
	}
}
