/*
 * Parses the patron's current loans out of the bundle's "Payload" JSON string, descending
 * GetPatronInfo, loans and loan and making one LoanItem per record, whether loan is one object or
 * an array. The list and count are fixed once built; the next and previous calls move the page,
 * and the start, end and item getters each ask PageMath for indexes from that page and the count.
 * If any level is absent, the list stays empty and the count zero.
 */
package account2;

import android.os.Bundle;

import java.util.ArrayList;

import library.holds.BaseLoanList;

import org.json.JSONArray;
import org.json.JSONObject;

import json.JsonDocument;
import json.JsonDocument.JsonDocumentReader;
import util.PageMath;

public class LoanList extends BaseLoanList {
	private ArrayList<Object> loans;
	private int page;
	private int count;
	
	
	public LoanList(Bundle res) {
		loans = new ArrayList<Object>();
		page = 1;
		count = 0;
		
		JSONObject loansObj;
		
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

		JSONObject patronInfo = json.optJSONObject("GetPatronInfo");
		if(null == patronInfo) {
			return;
		}
		
		loansObj = patronInfo.optJSONObject("loans");
		if(null == loansObj) {
			return;
		}
		
		// "loan" is either an array or a single object
		JSONArray loansArr = loansObj.optJSONArray("loan");
		if (loansArr == null) {
			JSONObject loansObj1 = loansObj.optJSONObject("loan");
			if (loansObj1 == null) {
				return;
			}
			
			LoanItem li = new LoanItem(loansObj1);
			loans.add(li);
				
		}
		else {
			for (int i = 0; i < loansArr.length(); i++) {
				JSONObject loanObj = loansArr.optJSONObject(i);
				
				LoanItem li = new LoanItem(loanObj);
				loans.add(li);
					
			}
		}
		
		// The count reflects only records actually added, so an empty array gives zero, the same
		// as a missing key.
		count = loans.size();
	}

	
	public int getStartPage() {
		// One more than the start index getPageItems slices from, so a start index of 0 is shown
		// as 1.
		return PageMath.startIndex(this.page, this.count) + 1;
	}
	

	public ArrayList<Object> getPageItems() {
		int sp = PageMath.startIndex(this.page, this.count);
		int ep = PageMath.endIndex(this.page, this.count);
		
		return new ArrayList<Object>(PageMath.slice(this.loans, sp, ep));
	}
	
	
	public int getEndPage() {
		return PageMath.endIndex(this.page, this.count) + 1;
	}
	
	
	public int getTotalCount() {
		return this.count;
	}
	
	
	public void goToNextPage() {
		this.page = PageMath.nextPage(this.page, this.count);
	}


	public void goToPreviousPage() {
		this.page = PageMath.previousPage(this.page, this.count);
	}
}
