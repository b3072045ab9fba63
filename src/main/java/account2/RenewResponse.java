/*
 * Parses a renew-loan reply from the bundle's "Payload" JSON string into a renewed flag and a
 * formatted new due date. Missing levels return early, leaving the flag false and the due date
 * null.
 */
package account2;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import dates.DateFormatUtils;
import json.JsonDocument;
import json.JsonDocument.JsonDocumentReader;

public class RenewResponse {
//	{"RenewLoan":{"problem":"too_many","success":0,"date_due":""}}
//	{"RenewLoan":{"success":1,"date_due":"2019-05-09"}}
	private boolean renewed;
	private String dueDate; 
	
	
	public RenewResponse(Bundle res) throws JSONException {
		renewed = false;
		
		JSONObject renewLoanObj;
		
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

		renewLoanObj = json.optJSONObject("RenewLoan");
		if(null == renewLoanObj) {
			return;
		}

		// The service answers 1 for renewed and 0 for refused.
		renewed = renewLoanObj.optInt("success", 0) == 1;
		// getString throws JSONException when "date_due" is absent, and that exception leaves the
		// constructor, unlike the optional reads above.
		dueDate = DateFormatUtils.formatDate(renewLoanObj.getString("date_due"));
	}

	
	public String getDueDate() {
		return dueDate;
	}


	public boolean isRenewed() {
		return renewed;
	}
	
	
	
}
