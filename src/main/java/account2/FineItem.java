package account2;

import library.holds.BaseFine;

import org.json.JSONObject;

import dates.DateFormatter;

public class FineItem extends BaseFine {
	private String amountOutstanding;
	private String date;
	private String description;
	
	
	/**
	 * Missing keys become "" so the getters never return null; the date is passed through
	 * DateFormatter even when empty.
	 */
	public FineItem(JSONObject fine) {
		amountOutstanding = fine.optString("amountoutstanding", "");
		date = DateFormatter.format(fine.optString("date", ""));
		description = fine.optString("description", "");
	}
	
	
	@Override
	public String getType() {
		// This source gives no fine type, title or barcode; type is "" while title and barcode are
		// null.
		return "";
	}
	
	
	@Override
	public String getAmountOutstanding() {
		return amountOutstanding;
	}
	
	
	@Override
	public String getDate() {
		return date;
	}
	
	
	@Override
	public String getDescription() {
		return description;
	}
	
	
	@Override
	public String getTitle() {
		return null;
	}


	@Override
	public String getBarcode() {
		return null;
	}
}
