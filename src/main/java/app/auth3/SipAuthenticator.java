package app.auth3;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import account.AccountSession;
import app.ils.IlsProvider;
import app.sip2.Sip2LoginRequest;
import callbacks.LoginCallback;
import request.BaseRequest2;
import request.EventListener;
import patron.PatronProxy;
import patron.SipPatron;

import org.json.JSONObject;

/**
 * Used to authenticate patron to native ILS via SIP2.
 *
 */
public class SipAuthenticator implements EventListener {
	/**
	 * The single instance is the listener for every login. callback and barcode are static, so a
	 * second login call before a result arrives replaces them, and that result goes to the
	 * newer callback.
	 */
	private static SipAuthenticator instance = new SipAuthenticator();

	private static LoginCallback callback;
	private static String barcode;
	private static PatronProxy proxy;

	public static void login(String barcode, String pin, LoginCallback callback) {
		SipAuthenticator.barcode = barcode;
		SipAuthenticator.callback = callback;
		Sip2LoginRequest sipLoginService = new Sip2LoginRequest(instance, barcode, pin);
		sipLoginService.login();
	}

	public static AccountSession.AuthMode getAuthType() {
		return AccountSession.AuthMode.REST_API_AUTH;
	}

	private static SipPatron getCurrentPatron() {
		return (SipPatron)IlsProvider.getSession();
	}

	/**
	 * Reads the SIP2 proxy from the provider's "providerCredentials".
	 */
	public static void parseProperties(JSONObject response) {
		proxy = new PatronProxy(response.optJSONObject("providerCredentials"));
	}

	/**
	 * The SIP2 proxy's base address; "" until parseProperties has run.
	 */
	public static String getProxyUrl() {
		return (proxy == null) ? "" : proxy.getUrl();
	}

	/**
	 * Only authentication and patron details are enabled for this ILS. The map is unmodifiable and
	 * keeps insertion order.
	 */
	public static final Map<String, Boolean> ILS_FEATURES = Collections.unmodifiableMap(new LinkedHashMap<String, Boolean>() {{
		put("ILS_HAS_SEARCH", Boolean.valueOf(false));
		put("ILS_HAS_AUTHENTICATE", Boolean.valueOf(true));
		put("ILS_HAS_PATRON_DETAILS", Boolean.valueOf(true));
		put("ILS_HAS_PATRON_HOLDS", Boolean.valueOf(false));
		put("ILS_HAS_PATRON_CHECKOUT", Boolean.valueOf(false));
		put("ILS_HAS_PATRON_FEES", Boolean.valueOf(false));
		put("ILS_HAS_PATRON_HISTORY", Boolean.valueOf(false));
		put("ILS_CAN_PATRON_HOLD", Boolean.valueOf(false));
		put("ILS_CAN_RENEW_ALL_OUT", Boolean.valueOf(false));
		put("ILS_CAN_CANCEL_ALL", Boolean.valueOf(false));
	}});

	/**
	 * Results from other endpoints are ignored. The session is stored before validation and
	 * cleared when the patron is invalid. A parse exception reports the same message as a rejected
	 * login.
	 */
	@Override
	public void onRequestComplete(BaseRequest2 request, Bundle result) {
		if (request.getEventType().equals(BaseRequest2.EventType.SIP2_AUTH)) {
			try {
				SipPatron session = new SipPatron(result, barcode);
				IlsProvider.setSession(session);
				if (getCurrentPatron().isValid()) {
					callback.onLoginSuccess();
				} else {
					IlsProvider.clearSession();
					callback.onLoginError("Invalid barcode or pin.");
				}
			} catch (Exception e) {
				callback.onLoginError("Invalid barcode or pin.");
			}
		}
	}
}
