/*
 * Reads the request identifier from a place-request reply at
 * NCIPMessage.RequestItemResponse.RequestId in the Bundle's "Payload" JSON.
 */
package app.catalog3;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonDocument;

public class RequestItemResponse {
	private String requestId;

	public RequestItemResponse(Bundle args) throws JSONException {
		JSONObject requestItemResponse;

		String json = args.getString("Payload");
		if (json == null)
			return;

		JsonDocument doc = new JsonDocument.JsonDocumentReader(json).read();
		if (doc == null)
			return;

		JSONObject root = doc.getRoot();
		if (root == null)
			return;

		JSONObject ncipMessage = root.optJSONObject("NCIPMessage");
		if (ncipMessage == null)
			return;

		requestItemResponse = ncipMessage
				.optJSONObject("RequestItemResponse");
		if (requestItemResponse == null)
			return;

		JSONObject requestIdObj = requestItemResponse
				.optJSONObject("RequestId");
		if (requestIdObj == null)
			return;
		// Missing levels above leave requestId null. A present RequestId without
		// RequestIdentifierValue gives "".
		requestId = requestIdObj
				.optString("RequestIdentifierValue");
		JSONObject extObj = requestItemResponse.optJSONObject("Ext");
		// The queue position is read only as a check and is not stored. If Ext is missing, the
		// check is skipped.
		if (extObj != null) {
			// throws if the queue position is missing
			extObj.getString("HoldQueuePosition");
		}
	}	public String getRequestId() {
		return requestId;
	}

}
