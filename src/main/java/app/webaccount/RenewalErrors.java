/*
 * Maps two renewal error code strings to MessageFormatter message keys in a read-only,
 * insertion-ordered map; any other code has no entry.
 */
package app.webaccount;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.init.MessageFormatter;

public class RenewalErrors {
	
	public static final Map<String, String> renewalErrorMessages = Collections
			.unmodifiableMap(new LinkedHashMap<String, String>() {{
				put("MAXIMUM_RENEWALS_EXCEEDED", MessageFormatter.maxRenewErrorKey);
				put("RENEWAL_NOT_ALLOWED_ITEM_HAS_OUTSTANDING_REQUESTS", MessageFormatter.outstandingRequestsErrorKey);
	}});
	
}
