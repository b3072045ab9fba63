/*
 * Stand-in for a SIP2 proxy (the "sip2" ILS back end): the HTTP service that speaks SIP2 to the library system for
 * the app, under {base}/sip2. POST /sip2login with {"accesskey","barcode","pin"} asks for the patron's information
 * (a SIP2 Patron Information exchange) and answers its fields as JSON: valid_patron and valid_patron_password
 * ("Y"/"N"), personal_name, patron_identifier, home_library, expiration_date and the item counts, over the patrons
 * of stubs/server/data/sip2.json. A wrong access key is refused with 401; an unknown card answers valid_patron "N";
 * a wrong PIN valid_patron_password "N", with a screen message, as SIP2 does.
 */
package stubs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sip2Stub {

    static final String PREFIX = "/sip2";

    private static JSONObject data;
    private static int logins;

    static void install(StubServer server) {
        reset();
        server.handle(PREFIX + "/", Sip2Stub::handle);
    }

    /** Reloads the data file and forgets the count of logins. */
    public static synchronized void reset() {
        try {
            data = new JSONObject(StubServer.readData("sip2.json"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        logins = 0;
    }

    /** Patron information requests answered since the last reset. */
    public static synchronized int logins() {
        return logins;
    }

    private static synchronized StubServer.Response handle(StubServer.Request request) throws JSONException {
        if (!(PREFIX + "/sip2login").equals(request.path) || !"POST".equals(request.method)) {
            return StubServer.Response.json(404, "{\"error\":\"not found\"}");
        }
        JSONObject body;
        try {
            body = new JSONObject(request.body);
        } catch (JSONException e) {
            return StubServer.Response.json(400, "{\"error\":\"the body is not JSON\"}");
        }
        if (!data.optString("accessKey").equals(body.optString("accesskey"))) {
            return StubServer.Response.json(401, "{\"error\":\"invalid access key\"}");
        }
        logins++;
        String barcode = body.optString("barcode");
        JSONObject patron = null;
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            if (patrons.optJSONObject(i).optString("barcode").equals(barcode)) {
                patron = patrons.optJSONObject(i);
            }
        }
        JSONObject answer = new JSONObject()
                .put("institution_id", data.optString("institution"))
                .put("patron_identifier", barcode)
                .put("language", "001")
                .put("transaction_date", new SimpleDateFormat("yyyyMMdd    HHmmss", Locale.US).format(new Date()));
        if (patron == null) {
            return StubServer.Response.json(answer.put("valid_patron", "N").put("valid_patron_password", "N")
                    .put("personal_name", "").put("screen_message", "Invalid patron barcode").toString());
        }
        boolean pinOk = patron.optString("pin").equals(body.optString("pin"));
        answer.put("valid_patron", "Y")
                .put("valid_patron_password", pinOk ? "Y" : "N")
                .put("personal_name", patron.optString("name"));
        if (!pinOk) {
            return StubServer.Response.json(answer.put("screen_message", "Invalid patron password").toString());
        }
        // Currency is always USD here, whatever the fees are in; in SIP2 the library system sends
        // its own currency type.
        answer.put("patron_status", "              ")
                .put("home_library", patron.optString("home_library"))
                .put("expiration_date", patron.optString("expiration_date"))
                .put("email_address", patron.optString("email"))
                .put("charged_items_count", patron.optInt("charged"))
                .put("hold_items_count", patron.optInt("holds"))
                .put("overdue_items_count", patron.optInt("overdue"))
                .put("fee_amount", patron.optString("fees"))
                .put("currency_type", "USD")
                .put("screen_message", "Patron status is ok");
        return StubServer.Response.json(answer.toString());
    }
}
