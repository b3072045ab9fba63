/*
 * Maps numeric message codes, held as strings, to MessageFormatter keys in fixed order. The map
 * cannot be changed.
 */
package app.ils2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.init.MessageFormatter;

public class MessageCodes {
	public static final Map<String, String> MESSAGES = 
			Collections.unmodifiableMap(new LinkedHashMap<String, String>(){				
				{
					put("16384", MessageFormatter.maxRenewErrorKey);  
					put("9999", MessageFormatter.overdueErrorKey);
					}});

}
