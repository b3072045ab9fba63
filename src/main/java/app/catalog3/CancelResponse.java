/*
 * Pulls the request identifier out of a cancel-request reply at
 * NCIPMessage.CancelRequestItemResponse.RequestId in the Bundle's "Payload" JSON.
 */
package app.catalog3;

import android.os.Bundle;

import org.json.JSONObject;

import json.JsonDocument;

public class CancelResponse {
    private String requestId;

    /**
     * Each missing level of the path returns early and leaves requestId null. Only a fully present
     * path sets it, and it is then "" if RequestIdentifierValue is absent.
     */
    public CancelResponse(Bundle args) {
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

        JSONObject cancelRequestItemResponse = ncipMessage.optJSONObject("CancelRequestItemResponse");
		if (cancelRequestItemResponse == null)
			return;

        JSONObject requestIdObj = cancelRequestItemResponse.optJSONObject("RequestId");
		if (requestIdObj == null) 
			return;
        requestId = requestIdObj.optString("RequestIdentifierValue");

	}    public String getRequestId() {
		return requestId;
	}

}
