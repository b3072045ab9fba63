/*
 * Builds one page of a patron's fines from a LookupUserResponse in the Bundle's "Payload" JSON.
 * The constructor reads the total charge count from Ext.UserFiscalAccountSummary, works out the
 * 1-based range of entries this page covers, and wraps each UserFiscalAccount entry in a
 * FiscalAccount. PageMath turns the page number and the total into previous and next page numbers.
 */
package app.catalog3;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import library.holds.BaseFineList;
import util.PageMath;
import json.JsonDocument;

public class FinesPage extends BaseFineList {
	private ArrayList<Object> charges;
	private int pageNumber;
	private int totalCount;
	private int firstIndex;
	private int lastIndex;

	public FinesPage(Bundle args) throws JSONException {
		JSONArray json2;
		JSONObject charge;

		// These defaults are set before any early return, so a missing or partial payload still
		// gives an empty page with zero counts.
		charges = new ArrayList<Object>();
		totalCount = 0;
		firstIndex = 0;
		lastIndex = 0;

		String json = args.getString("Payload");
		pageNumber = args.getInt("pageNumber");

		if (json == null) {
			return;
		}

		JsonDocument doc = new JsonDocument.JsonDocumentReader(json).read();
		if (doc == null)
			return;

		JSONObject root = doc.getRoot();
		if (root == null) {
			return;
		}
		JSONObject ncipMessage = root.optJSONObject("NCIPMessage");
		if (ncipMessage == null) {
			return;
		}
		JSONObject lookupUserResponse = ncipMessage
				.optJSONObject("LookupUserResponse");
		if (lookupUserResponse == null) {
			return;
		}
		JSONObject extObj = lookupUserResponse.optJSONObject("Ext");
		if (extObj != null) {
			JSONObject accountSummary = extObj
					.optJSONObject("UserFiscalAccountSummary");
			if (accountSummary != null) {
				totalCount = accountSummary.optInt("ChargesCount");
				// Pages hold 30 entries. Page 2 with ChargesCount 45 gives firstIndex 31 and
				// lastIndex 60, which is capped to 45.
				firstIndex = ((pageNumber - 1) * 30) + 1;
				lastIndex = (pageNumber - 1) * 30 + 30;
				if (totalCount < lastIndex) {
					lastIndex = totalCount;
				}
			}
		}

		// A single charge comes as an object rather than a one-element array, so both forms are
		// read.
		json2 = lookupUserResponse.optJSONArray("UserFiscalAccount");
		if (json2 == null) {
			charge = lookupUserResponse.optJSONObject("UserFiscalAccount");
			if (charge == null) {
				return;
			}
			charges.add(new FiscalAccount(charge));
		} else {
			for (int i = 0; i < json2.length(); ++i) {
				charge = json2.optJSONObject(i);
				charges.add(new FiscalAccount(charge));
			}
		}

    }

    public ArrayList<Object> getCharges() {
        return charges;
    }

    public int getFirstIndex() {
        return firstIndex;
    }   public int getPrevPage() {
        return PageMath.previousPage(pageNumber, totalCount);
    }   public int getNextPage() {
        return PageMath.nextPage(pageNumber, totalCount);
    }		public int getLastIndex() {
        return lastIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }




}
