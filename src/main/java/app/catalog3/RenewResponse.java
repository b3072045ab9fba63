/*
 * Reads the new due date from NCIPMessage.RenewItemResponse.DateDue in the Bundle's "Payload" JSON
 * and keeps it in display form.
 */
package app.catalog3;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import dates.DateFormatUtils;
import json.JsonDocument;

public class RenewResponse {
	private String dueDate;

	public RenewResponse(Bundle args) throws JSONException {
		String json = args.getString("Payload");
		if (json == null) {
			return;
		}
		JsonDocument doc = new JsonDocument.JsonDocumentReader(json).read();
		if (doc == null)
			return;

		JSONObject root = doc.getRoot();
		if (root == null)
			return;

		JSONObject ncipMessage = root.optJSONObject("NCIPMessage");
		if (ncipMessage == null)
			return;

		JSONObject renewItemResponse = ncipMessage
				.optJSONObject("RenewItemResponse");
		if (renewItemResponse == null)
			return;

		// getString throws JSONException if DateDue is absent, and the constructor passes that on.
		// Missing levels earlier in the path just leave dueDate null.
		dueDate = renewItemResponse
				.getString("DateDue");
		dueDate = DateFormatUtils.formatDate(dueDate);   }	public String getDueDate() {
		return dueDate;
	}

}
