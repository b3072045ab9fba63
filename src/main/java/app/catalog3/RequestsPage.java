/*
 * Builds one page of a patron's hold requests from a LookupUserResponse in the Bundle's "Payload"
 * JSON. The total comes from the RequestedItemsCount entry whose CirculationStatus is "Recently
 * Received", and that total also sets the 1-based range this page covers. Each RequestedItem entry
 * becomes a HoldRequest. PageMath derives the previous and next page numbers from the page number
 * and the total.
 */
package app.catalog3;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import library.holds.BaseHoldList;
import util.PageMath;
import json.JsonDocument;

public class RequestsPage extends BaseHoldList {
	ArrayList<Object> requests;
	private int pageNumber;
	private int totalCount;
	private int firstIndex;
	private int lastIndex;

	public RequestsPage(Bundle args) {
		// These defaults are set before any early return, so a missing payload or path yields an
		// empty page with zero counts.
		requests = new ArrayList<Object>();
		totalCount = 0;
		firstIndex = 0;
		lastIndex = 0;
		String json;

		json = args.getString("Payload");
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
		JSONArray json2 = lookupUserResponse
				.optJSONArray("RequestedItemsCount");
		if (json2 != null) {
			for (int i = 0; i < json2.length(); ++i) {
				JSONObject requestCount = json2.optJSONObject(i);
				if (requestCount == null) {
					continue;
				}
				JSONObject circulationStatus = requestCount
						.optJSONObject("CirculationStatus");
				if (circulationStatus == null) {
					continue;
				}
                String circStatusText = circulationStatus.optString("content");
				// Only the "Recently Received" count is used, and if several entries match, the
				// last one wins. Entries with no object or no CirculationStatus are skipped.
				if (circStatusText.equals("Recently Received")) {
                    totalCount = requestCount
							.optInt("RequestedItemCountValue");
					// Pages hold 30 entries. Page 3 with a count of 70 gives firstIndex 61 and
					// lastIndex 90, which is capped to 70.
					firstIndex = ((pageNumber - 1) * 30) + 1;
					lastIndex = (pageNumber - 1) * 30 + 30;
					if (totalCount < lastIndex) {
						lastIndex = totalCount;
					}
				}
			}
		}

		json2 = lookupUserResponse.optJSONArray("RequestedItem");
		// One request arrives as an object and several as an array, so both forms are read.
		if (json2 == null) {
			JSONObject jsonObj = lookupUserResponse
					.optJSONObject("RequestedItem");
			if (jsonObj == null) {
				return;
			}
			HoldRequest request = new HoldRequest(jsonObj);
			requests.add(request);
		} else {
			for (int i = 0; i < json2.length(); ++i) {
				JSONObject jsonObj = json2.optJSONObject(i);
                HoldRequest request = new HoldRequest(jsonObj);
				requests.add(request);
			}
		}

    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public ArrayList<Object> getRequests() {
        return requests;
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
