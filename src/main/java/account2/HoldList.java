/*
 * Builds the patron's holds from the "Payload" JSON string in the bundle, walking GetPatronInfo,
 * holds and hold, with one HoldItem per record whether hold is a single object or an array.
 * Parsing happens once in the constructor; afterwards only the current page changes, and the page
 * getters and the item slice all derive from that page and the item count through PageMath. Any
 * missing level returns early with an empty list and zero count.
 */
package account2;

import android.os.Bundle;

import java.util.ArrayList;

import library.holds.BaseHoldList;

import org.json.JSONArray;
import org.json.JSONObject;

import json.JsonDocument;
import json.JsonDocument.JsonDocumentReader;
import util.PageMath;

public class HoldList extends BaseHoldList {
	ArrayList<Object> holds;
	private int page;
	private int count;
	
	
	public HoldList(Bundle res) {
		this.holds = new ArrayList<Object>();
		// Paging starts on page 1, with nothing loaded yet.
		this.page = 1;
		this.count = 0;
		
		JSONObject holdsObj;
		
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
		
		holdsObj = patronInfo.optJSONObject("holds");
		if(null == holdsObj) {
			return;
		}
		
		// "hold" is either an array or a single object
		JSONArray holdsArr = holdsObj.optJSONArray("hold");
		if (holdsArr == null) {
			JSONObject holdsObj1 = holdsObj.optJSONObject("hold");
			if (holdsObj1 == null) {
				return;
			}
			
			HoldItem hi = new HoldItem(holdsObj1);
			this.holds.add(hi);
				
		}
		else {
			for (int i = 0; i< holdsArr.length(); i++) {
				JSONObject holdObj1 = holdsArr.optJSONObject(i);
				
				HoldItem biItem = new HoldItem(holdObj1);
				this.holds.add(biItem);
					
			}
		}
		
		// Set last, so every early return above keeps the count at zero.
		this.count = this.holds.size();
	}
	
	
	public int getStartPage() {
		return PageMath.startIndex(this.page, this.count) + 1;
	}
	

	public ArrayList<Object> getPageItems() {
		int sp = PageMath.startIndex(this.page, this.count);
		int ep = PageMath.endIndex(this.page, this.count);
		
		// A new ArrayList is returned, so callers may change it without touching the stored holds.
		return new ArrayList<Object>(PageMath.slice(this.holds, sp, ep));
	}
	
	
	public int getEndPage() {
		return PageMath.endIndex(this.page, this.count) + 1;
	}
	
	
	public int getTotalCount() {
		return this.count;
	}
	
	
	public void goToNextPage() {
		// Only the page number changes here; the next getPageItems call picks up the new page.
		this.page = PageMath.nextPage(this.page, this.count);
	}


	public void goToPreviousPage() {
		this.page = PageMath.previousPage(this.page, this.count);
	}
}
