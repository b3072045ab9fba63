/*
 * Holds a patron's identity in two stages: the constructor reads the id from an AuthenticatePatron
 * reply, and loadPatronInfo later fills name, card number, branch and expiry from a GetPatronInfo
 * reply. Both read a JSON string under the bundle key "Payload" and return early when any level is
 * missing, which keeps whatever values the fields already had.
 */
package account2;

import android.os.Bundle;

import library.holds.BasePatron;

import org.json.JSONObject;

import dates.DateFormatUtils;
import json.JsonDocument;
import json.JsonDocument.JsonDocumentReader;

public class PatronInfo extends BasePatron {
	private String patronId;
	private String patronName;
	private String cardNumber;
	private String branchCode;
	private String expiry;
	private String branchName;

	
	public PatronInfo(Bundle res, String username, String password) {
		// Every field starts as "", so a failed parse, or a getter called before loadPatronInfo,
		// returns "" rather than null.
		this.patronId = "";
		this.patronName = "";
		this.cardNumber = "";
		this.branchCode = "";
		this.expiry = "";
		this.branchName = "";
		
		// get the patronId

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

		JSONObject patronInfo = json.optJSONObject("AuthenticatePatron");
		if(null == patronInfo) {
			return;
		}

		this.patronId = patronInfo.optString("id", "");
	}
	
	
	@Override
	public String getHomeBranchId() {
		return branchCode;
	}
	
	
	@Override
	public String getAssignedBranch() {
		return branchName;
	}
	
	
	@Override
	public String getBarcode() {
		return cardNumber;
	}
	
	
	@Override
	public String getExpiryDate() {
		return expiry;
	}
	
	
	@Override
	public String getName() {
		return patronName;
	}

	
	public String getPatronId() {
		return patronId;
	}
	
	
	public void loadPatronInfo(Bundle res) {
		JSONObject patronObj;
		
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

		patronObj = json.optJSONObject("GetPatronInfo");
		if(null == patronObj) {
			return;
		}
		
		// Name joining: first name F and surname S give "F S", a surname alone gives just S, and a
		// first name alone or neither leaves the first name as it is.
		this.patronName = patronObj.optString("firstname", "");
		String surName = patronObj.optString("surname", "");
		if(this.patronName.isEmpty() && !surName.isEmpty()) {
			this.patronName = surName;
		}
		else if(!this.patronName.isEmpty() && !surName.isEmpty()) {
			this.patronName += " " + surName; 
		}
		
		this.cardNumber = patronObj.optString("cardnumber", "");
		this.branchName = patronObj.optString("branchname", "");
		this.branchCode = patronObj.optString("branchcode", "");
		
		// The expiry is passed through DateFormatUtils even when empty.
		this.expiry = DateFormatUtils.formatDate(patronObj.optString("dateexpiry", ""));
		
		return;
	}
	
	
}
