/*
 * Reads the parent's hold data from the JSON object and also keeps its "hostUrl" value, or "" when
 * that key is absent.
 */
package account2;

import library.holds.VolumeHoldInfo;

import org.json.JSONObject;

public class ApiItem extends VolumeHoldInfo  {
	private String hostUrl;
	
	
	public ApiItem(JSONObject holdInfo) {
		super(holdInfo);
		
		hostUrl = holdInfo.optString("hostUrl");
	}
	
	
	public String getHostUrl() {
		return hostUrl;
	}
	
	
}
