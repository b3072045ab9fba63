/*
 * Builds the patron's fines from the JSON string under the bundle key "Payload", walking
 * GetPatronInfo, fines and fine, and wraps each record in a FineItem. The list and count are fixed
 * once built; only the current page moves, and every page query hands that page and the count to
 * PageMath. A missing level at any step leaves an empty list with count zero.
 */
package account2;

import android.os.Bundle;

import java.util.ArrayList;

import library.holds.BaseFineList;

import org.json.JSONArray;
import org.json.JSONObject;

import json.JsonDocument;
import json.JsonDocument.JsonDocumentReader;
import util.PageMath;

public class FineList extends BaseFineList {
	private ArrayList<Object> fines;
	private int page;
	private int count;
	
	
	public FineList(Bundle res) {
		fines = new ArrayList<Object>();
		// Paging starts on page 1.
		page = 1;
		count = 0;
		
		JSONObject finesObj;
		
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
		
		finesObj = patronInfo.optJSONObject("fines");
		if(null == finesObj) {
			return;
		}
		
		// "fine" is either an array or a single object
		JSONArray finesArr = finesObj.optJSONArray("fine");
		if (finesArr == null) {
			JSONObject finesObj1 = finesObj.optJSONObject("fine");
			if (finesObj1 == null) {
				return;
			}
			
			FineItem fi = new FineItem(finesObj1);
			fines.add(fi);
				
		}
		else {
			for (int i = 0; i < finesArr.length(); i++) {
				JSONObject fileObj = finesArr.optJSONObject(i);
				
				FineItem fi = new FineItem(fileObj);
				fines.add(fi);
					
			}
		}
		
		// The count is set only after all records are added, so each early return above leaves it
		// at zero.
		count = fines.size();
	}
	
	
	public ArrayList<Object> getPageItems() {
		int sp = PageMath.startIndex(this.page, this.count);
		int ep = PageMath.endIndex(this.page, this.count);
		
		// The result is a new ArrayList, so adding or removing entries in it leaves the stored
		// fines as they are.
		return new ArrayList<Object>(PageMath.slice(this.fines, sp, ep));
	}


	public int getStartPage() {
		// One more than the start index that getPageItems slices from, so a start index of 0 is
		// shown as 1.
		return PageMath.startIndex(this.page, this.count) + 1;
	}


	public int getEndPage() {
		return PageMath.endIndex(this.page, this.count) + 1;
	}


	public int getTotalCount() {
		return count;
	}


	public void goToNextPage() {
		page = PageMath.nextPage(page, count);
	}


	public void goToPreviousPage() {
		page = PageMath.previousPage(page, count);
	}
	
	
}
