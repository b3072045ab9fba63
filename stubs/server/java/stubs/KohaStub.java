/*
 * Stand-in for a Koha ILS-DI service (the "koha" ILS back end): GET {base}/koha/cgi-bin/koha/ilsdi.pl?service=...
 * answering XML, as the app's account2 parsers read it. It works on the patrons, loans, holds, fines, records and
 * copies of stubs/server/data/koha.json:
 *   AuthenticatePatron (username = user id or card number, password)   -> <id>borrowernumber</id> | <code>
 *   GetPatronInfo (patron_id, show_contact, show_loans, show_holds, show_fines) -> the patron, with the asked lists
 *   RenewLoan (patron_id, item_id = item number)   -> <success>1</success> and the new <date_due>, or
 *       <success>0</success> with the reason (too_many at the renewal limit, on_reserve when another patron waits)
 *   CancelHold (patron_id, item_id = the hold's reserve_id) -> <message>Canceled</message> | <code>
 *   HoldTitle (patron_id, item_id = the record id, pickup_location = library code) -> <title> | <code>
 * Renewals move the due date, a cancelled hold is removed, a new hold is added. The record ids are the ones the
 * discovery index (DiscoveryStub) gives the catalog's records, so a discovery record's hold reaches this service.
 * Dates in the data are days from today. reset() reloads the data (tests call it).
 */
package stubs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handle() reads the service parameter and answers AuthenticatePatron by itself. For the four
 * patron services it first looks up the patron by borrowernumber, so an unknown patron_id gives
 * PatronNotFound before any service runs. All entry points are synchronized on the class and share
 * one parsed data object; renewals, cancellations and new holds edit it in place until reset().
 * Every answer is XML text built by hand, and element() escapes &, < and >.
 */
public class KohaStub {

    static final String PATH = "/koha/cgi-bin/koha/ilsdi.pl";

    private static JSONObject data;
    private static int nextReserveId = 900;

    static void install(StubServer server) {
        reset();
        server.handle(PATH, KohaStub::handle);
    }

    /** Reloads the data file: every loan, hold and fine is as written there again. */
    public static synchronized void reset() {
        try {
            data = new JSONObject(StubServer.readData("koha.json"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        nextReserveId = 900;
    }

    /** The patron record (with its loans, holds and fines) of a card number, for tests to read. */
    public static synchronized JSONObject patron(String cardnumber) {
        return find(data.optJSONArray("patrons"), "cardnumber", cardnumber);
    }

    private static synchronized StubServer.Response handle(StubServer.Request request) throws JSONException {
        String service = request.param("service");
        if (service == null) {
            return xml("<error>No service given</error>");
        }
        switch (service) {
            case "AuthenticatePatron":
                return authenticate(request.param("username"), request.param("password"));
            case "GetPatronInfo":
            case "RenewLoan":
            case "CancelHold":
            case "HoldTitle":
                break;
            default:
                return xml("<" + service + "><code>UnsupportedService</code></" + service + ">");
        }
        JSONObject patron = find(data.optJSONArray("patrons"), "borrowernumber", request.param("patron_id"));
        if (patron == null) {
            return xml("<" + service + "><code>PatronNotFound</code></" + service + ">");
        }
        switch (service) {
            case "GetPatronInfo":
                return patronInfo(patron, request);
            case "RenewLoan":
                return renew(patron, request.param("item_id"));
            case "CancelHold":
                return cancel(patron, request.param("item_id"));
            default:
                return holdTitle(patron, request.param("item_id"), request.param("pickup_location"));
        }
    }

    private static StubServer.Response authenticate(String username, String password) {
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            JSONObject p = patrons.optJSONObject(i);
            if ((p.optString("userid").equals(username) || p.optString("cardnumber").equals(username))
                    && p.optString("password").equals(password)) {
                return xml("<AuthenticatePatron><id>" + p.optInt("borrowernumber") + "</id></AuthenticatePatron>");
            }
        }
        return xml("<AuthenticatePatron><code>PatronNotFound</code></AuthenticatePatron>");
    }

    private static StubServer.Response patronInfo(JSONObject p, StubServer.Request request) {
        StringBuilder out = new StringBuilder("<GetPatronInfo>");
        element(out, "borrowernumber", String.valueOf(p.optInt("borrowernumber")));
        element(out, "cardnumber", p.optString("cardnumber"));
        element(out, "userid", p.optString("userid"));
        element(out, "firstname", p.optString("firstname"));
        element(out, "surname", p.optString("surname"));
        // The category is always PT here, whereas Koha reports the patron's own category code.
        element(out, "categorycode", "PT");
        element(out, "branchcode", p.optString("branch"));
        element(out, "branchname", libraryName(p.optString("branch")));
        element(out, "dateexpiry", p.optString("dateexpiry"));
        if (!"0".equals(request.param("show_contact"))) {
            element(out, "email", p.optString("email"));
        }
        if ("1".equals(request.param("show_loans"))) {
            out.append("<loans>");
            JSONArray loans = p.optJSONArray("loans");
            for (int i = 0; i < loans.length(); i++) {
                JSONObject loan = loans.optJSONObject(i);
                JSONObject item = find(data.optJSONArray("items"), "itemnumber", loan.optString("item"));
                JSONObject biblio = biblio(item.optString("biblio"));
                out.append("<loan>");
                element(out, "itemnumber", loan.optString("item"));
                element(out, "biblionumber", item.optString("biblio"));
                element(out, "barcode", "3900000" + loan.optString("item"));
                element(out, "title", biblio.optString("title"));
                element(out, "author", biblio.optString("author"));
                element(out, "issuedate", dateTime(loan.optInt("out")));
                element(out, "date_due", dateTime(loan.optInt("due")));
                element(out, "branchcode", item.optString("branch"));
                element(out, "renewals", String.valueOf(loan.optInt("renewals")));
                out.append("</loan>");
            }
            out.append("</loans>");
        }
        if ("1".equals(request.param("show_holds"))) {
            out.append("<holds>");
            JSONArray holds = p.optJSONArray("holds");
            for (int i = 0; i < holds.length(); i++) {
                JSONObject hold = holds.optJSONObject(i);
                out.append("<hold>");
                element(out, "reserve_id", String.valueOf(hold.optInt("reserve_id")));
                element(out, "biblionumber", hold.optString("biblio"));
                element(out, "title", biblio(hold.optString("biblio")).optString("title"));
                element(out, "reservedate", date(hold.optInt("placed")));
                element(out, "branchcode", hold.optString("branch"));
                element(out, "branchname", libraryName(hold.optString("branch")));
                element(out, "found", hold.optString("found"));
                // Priority is 1 for any waiting hold and 0 once found, whatever the queue, whereas
                // Koha reports the hold's actual place in the queue.
                element(out, "priority", hold.optString("found").isEmpty() ? "1" : "0");
                out.append("</hold>");
            }
            out.append("</holds>");
        }
        if ("1".equals(request.param("show_fines"))) {
            out.append("<fines>");
            JSONArray fines = p.optJSONArray("fines");
            for (int i = 0; i < fines.length(); i++) {
                JSONObject fine = fines.optJSONObject(i);
                out.append("<fine>");
                element(out, "date", date(fine.optInt("date")));
                element(out, "description", fine.optString("description"));
                element(out, "amount", fine.optString("amount"));
                // The outstanding amount always equals the full amount in this stub, whereas Koha
                // lowers it as payments are made.
                element(out, "amountoutstanding", fine.optString("amount"));
                out.append("</fine>");
            }
            out.append("</fines>");
        }
        return xml(out.append("</GetPatronInfo>").toString());
    }

    private static StubServer.Response renew(JSONObject p, String itemId) throws JSONException {
        JSONObject loan = find(p.optJSONArray("loans"), "item", itemId);
        String refusal = null;
        if (loan == null) {
            refusal = "no_checkout";
        } else if (loan.optInt("renewals") >= data.optInt("renewLimit")) {
            refusal = "too_many";
        } else {
            String biblio = find(data.optJSONArray("items"), "itemnumber", itemId).optString("biblio");
            JSONArray patrons = data.optJSONArray("patrons");
            for (int i = 0; i < patrons.length(); i++) {
                JSONObject other = patrons.optJSONObject(i);
                if (other != p && find(other.optJSONArray("holds"), "biblio", biblio) != null) {
                    refusal = "on_reserve";
                }
            }
        }
        if (refusal != null) {
            return xml("<RenewLoan><success>0</success><error>" + refusal + "</error><date_due></date_due></RenewLoan>");
        }
        loan.put("renewals", loan.optInt("renewals") + 1);
        loan.put("due", data.optInt("loanDays", 21));
        return xml("<RenewLoan><success>1</success><renewals>" + loan.optInt("renewals") + "</renewals><date_due>"
                + dateTime(loan.optInt("due")) + "</date_due></RenewLoan>");
    }

    private static StubServer.Response cancel(JSONObject p, String reserveId) {
        JSONArray holds = p.optJSONArray("holds");
        for (int i = 0; i < holds.length(); i++) {
            if (holds.optJSONObject(i).optString("reserve_id").equals(reserveId)) {
                holds.remove(i);
                return xml("<CancelHold><message>Canceled</message></CancelHold>");
            }
        }
        return xml("<CancelHold><code>RecordNotFound</code></CancelHold>");
    }

    private static StubServer.Response holdTitle(JSONObject p, String biblioId, String pickup) throws JSONException {
        JSONObject biblio = biblioId == null ? null : find(data.optJSONArray("biblios"), "id", biblioId);
        if (biblio == null) {
            return xml("<HoldTitle><code>RecordNotFound</code></HoldTitle>");
        }
        if (find(data.optJSONArray("libraries"), "code", pickup) == null) {
            return xml("<HoldTitle><code>LocationNotFound</code></HoldTitle>");
        }
        JSONArray holds = p.optJSONArray("holds");
        if (find(holds, "biblio", biblioId) != null) {
            return xml("<HoldTitle><code>NotHoldable</code></HoldTitle>");
        }
        holds.put(new JSONObject().put("reserve_id", nextReserveId++).put("biblio", biblioId).put("branch", pickup)
                .put("found", "").put("placed", 0));
        StringBuilder out = new StringBuilder("<HoldTitle>");
        element(out, "title", biblio.optString("title"));
        element(out, "pickup_location", libraryName(pickup));
        return xml(out.append("</HoldTitle>").toString());
    }

    // ---- data helpers ----

    private static JSONObject biblio(String id) {
        JSONObject biblio = find(data.optJSONArray("biblios"), "id", id);
        return biblio == null ? new JSONObject() : biblio;
    }

    private static String libraryName(String code) {
        JSONObject library = find(data.optJSONArray("libraries"), "code", code);
        return library == null ? code : library.optString("name");
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optString(key).equals(value)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private static Calendar day(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return c;
    }

    /** A date as the service writes it: 2026-08-03. */
    private static String date(int daysFromToday) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day(daysFromToday).getTime());
    }

    /** A due or issue date as the service writes it: 2026-08-03 23:59. */
    private static String dateTime(int daysFromToday) {
        // Issue dates get the same 23:59 time as due dates here, whereas Koha records the actual
        // checkout time.
        return date(daysFromToday) + " 23:59";
    }

    private static void element(StringBuilder out, String name, String text) {
        out.append('<').append(name).append('>')
                .append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }

    private static StubServer.Response xml(String body) {
        return StubServer.Response.text(200, "text/xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + body);
    }
}
