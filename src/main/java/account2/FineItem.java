/*
 * Maps one fine record from JSON onto the getters the base fine type expects, copying three
 * strings once at construction.
 */
package account2;

import library.holds.BaseFine;

import org.json.JSONObject;

import dates.DateFormatUtils;

public class FineItem extends BaseFine {
	private String amountOutstanding;
	private String date;
	private String description;
	
	
	public FineItem(JSONObject fine) {
		// Missing keys become "" rather than null, and the date string is passed through
		// DateFormatUtils even when it is empty.
		amountOutstanding = fine.optString("amountoutstanding", "");
		date = DateFormatUtils.formatDate(fine.optString("date", ""));
		description = fine.optString("description", "");
	}
	
	
	public String getType() {
		return "";
	}
	
	
	@Override
	public String getAmount() {
		return amountOutstanding;
	}
	
	
	@Override
	public String getDateBilled() {
		return date;
	}
	
	
	@Override
	public String getReason() {
		return description;
	}
	
	
	@Override
	public String getTitle() {
		// Title and barcode are not in this record and come back as null, unlike the "" returned
		// for type, currency and library.
		return null;
	}


	public String getBarcode() {
		return null;
	}


	/**
	 * The fine record read here carries no currency or library, so both are "".
	 */
	@Override
	public String getCurrency() {
		return "";
	}


	@Override
	public String getLibraryDescription() {
		return "";
	}
}
