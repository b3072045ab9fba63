/*
 * Turns the holdings of one search record in the Bundle's "Payload" JSON into HoldingGroup
 * objects. Each holding is parsed into a Holding and added to a group that is found in, or added
 * to, a local map. The map's groups are then copied into the list that getHoldings returns. A
 * missing level anywhere in the path leaves that list empty.
 */
package app.catalog3;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.JsonDocument;

/**
 * Builds one group per shelf location from the holdings found under
 * searchRetrieveResponse.records.record.recordData.opacRecord.
 */
public class HoldingsList {

	/**
	 * Groups are copied out of a HashMap, so their order follows the map's iteration and not the
	 * payload.
	 */
	private List<Object> holdings;

	public HoldingsList(Bundle args) {
		holdings = new ArrayList<Object>();
		String json = args.getString("Payload");
		if (json == null)
			return;

		JsonDocument doc = new JsonDocument.JsonDocumentReader(json).read();
		if (doc == null)
			return;

		JSONObject root = doc.getRoot();
		if (root == null)
			return;

		JSONObject searchRetrieveResponse = root
				.optJSONObject("searchRetrieveResponse");
		if (searchRetrieveResponse == null)
			return;

		JSONObject recordsObj = searchRetrieveResponse.optJSONObject("records");
		if (recordsObj == null)
			return;

		JSONObject recordObj = recordsObj.optJSONObject("record");
		if (recordObj == null)
			return;

		JSONObject recordDataObj = recordObj.optJSONObject("recordData");
		if (recordDataObj == null)
			return;

		JSONObject opacRecordObj = recordDataObj.optJSONObject("opacRecord");
		if (opacRecordObj == null)
			return;

		// One holding comes as an object under "holding", several as an array there.
		JSONObject holdingsObj = opacRecordObj.optJSONObject("holdings");
		// holdingsArr is read before holdingsObj is reassigned below, because after that point
		// holdingsObj holds the single holding rather than its container.
		JSONArray holdingsArr = (holdingsObj == null) ? null : holdingsObj.optJSONArray("holding");

		if (holdingsObj != null) {
			Holding holding;
			Map<String, HoldingGroup> holdingGroupMap = new HashMap<String, HoldingGroup>();

			holdingsObj = holdingsObj.optJSONObject("holding");
			if (holdingsObj != null) {

				holding = new Holding(holdingsObj);
				String localLocation = holding.getCurrentLocation();
				String library = holding.getLibrary();

				HoldingGroup hg;

				// With a single holding the map is keyed by library, which Holding leaves as "",
				// so the one group is named after the holding's location.
				if (holdingGroupMap.get(library) != null) {
					hg = holdingGroupMap.get(library);
				} else {
					hg = new HoldingGroup(localLocation, library);
					holdingGroupMap.put(library, hg);

				}
				hg.addHolding(holding);

				// translate our map into an array of holdings
				for (HoldingGroup thisHg : holdingGroupMap.values()) {
					holdings.add(thisHg);
				}
			} else if (holdingsArr != null) {
				for (int i = 0; i < holdingsArr.length(); i++) {
					holding = null;
					try {
						holding = new Holding(holdingsArr.getJSONObject(i));
					} catch (JSONException e) {
					}
					String localLocation = holding.getCurrentLocation();
					String library = holding.getLibrary();

					HoldingGroup hg;
					// In the array case groups are keyed by location. Locations A, A, B give two
					// groups: A with two holdings and B with one.
					if (holdingGroupMap.get(localLocation) != null) {
						hg = holdingGroupMap.get(localLocation);
					} else {
						hg = new HoldingGroup(localLocation, library);
						holdingGroupMap.put(localLocation, hg);
					}
					hg.addHolding(holding);

				}
				for (HoldingGroup thisHg : holdingGroupMap.values()) {
					holdings.add(thisHg);
				}
			}
		}
	}

	public List<Object> getHoldings() {
		return holdings;
	}
}
