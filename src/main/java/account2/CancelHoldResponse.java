/*
 * Parses a cancel-hold reply, held as a JSON string under the bundle key "Payload", into one flag
 * that stays false whenever any level of the expected structure is missing.
 */
package account2;

import android.os.Bundle;

import org.json.JSONObject;

import json.JsonDocument;
import json.JsonDocument.JsonDocumentReader;

public class CancelHoldResponse {
//	{"CancelHold":{"message":"Canceled"}}
	private boolean cancelled;
	
	
	public CancelHoldResponse(Bundle res) {
		cancelled = false;
		
		JSONObject cancelHoldObj;
		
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

		cancelHoldObj = json.optJSONObject("CancelHold");
		if(null == cancelHoldObj) {
			return;
		}

		String message = cancelHoldObj.optString("message");
		
		// Only the exact message "Canceled" counts; optString gives "" for an absent key, so a
		// missing message reads as not cancelled.
		cancelled = message.equals("Canceled");		
	}

	
	public boolean isCancelled() {
		return cancelled;
	}

	
}
