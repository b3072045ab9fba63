/*
 * Chooses how to build a cover image URL from the provider id stored by configure, which must run
 * first; until then, or for an unmatched id or no identifiers at all, getCoverUrl returns "". The
 * same id also picks which helper receives the provider credentials.
 */
package cover;

import org.json.JSONObject;

import app.catalog4.DordeViaProvider;
import data.config.CoverUrls;

public class CoverProvider {
	private static String providerId = null;
	
	
	public static String getCoverUrl(String isbns, String upcs, String issns) {
		if (providerId == null) {
			return "";
		}
		
		// Null and empty count the same; at least one of the three identifier strings must have
		// text.
		if ((isbns == null || isbns.isEmpty()) && (upcs == null || upcs.isEmpty()) && (issns == null || issns.isEmpty())) {
			return "";
		}
		
		if (providerId.equals("dordevia")) {
			return DordeViaProvider.buildQueryUrl(isbns,upcs);
		}
		
		if (providerId.equals("syndetics")) {
			return CoverUrls.buildCoverUrl(isbns, upcs, issns);
		}
		
		if (providerId.equals("chilifresh")) {
			
		}
		
		
		return "";
	}
	
	
	public static void configure(JSONObject creds) {
		providerId = creds.optString("providerId");
		if (providerId.equals("dordevia")) {
			DordeViaProvider.setCredentials(creds.optJSONObject("providerCredentials"));
		}
		else if (providerId.equals("syndetics")) {
			CoverUrls.configure(creds.optJSONObject("providerCredentials"));
		}
		else if (providerId.equals("chilifresh")) {
			
		}
	
	}
}
