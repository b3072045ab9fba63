/*
 * Parses a place-hold reply from the bundle's "Payload" JSON string, treating the hold as placed
 * when HoldTitle carries a non-empty title; every missing level leaves the flag false.
 */
package account2;

import android.os.Bundle;

import org.json.JSONObject;

import json.JsonDocument;
import json.JsonDocument.JsonDocumentReader;

public class HoldTitleResponse {
//	{"HoldTitle":{"title":"Jadilee short story anthology, 1980/81"}}
	private boolean titleFound;
	
	
	public HoldTitleResponse(Bundle res) {
		titleFound = false;
		
		JSONObject holdTitleObj;
		
		String payload = res.getString("Payload");
		if(null == payload) {
			return;
		}
		
		JsonDocument doc = new JsonDocumentReader(payload).read();
		if(null == doc) {
			return;
		}
		
		JSONObject json = doc.getRoot();
		if(null == json) {
			return;
		}
		
		holdTitleObj = json.optJSONObject("HoldTitle");
		if(null == holdTitleObj) {
			return;
		}
		
		String title = holdTitleObj.optString("title");
		
		// optString gives "" for an absent title, so a missing key and an empty title both read as
		// not found.
		titleFound = !title.isEmpty();			
	}

	
	public boolean isTitleFound() {
		return titleFound;
	}

	
}
