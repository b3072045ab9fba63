/*
 * Stand-in for a SirsiDynix Symphony Web Services server (the "sirsi" ILS back end): the security, patron,
 * admin and standard (catalog) services the app calls, under {base}/sirsi/ws. It works on the patrons, copies,
 * checkouts, holds, fees, reading history and titles of stubs/server/data/sirsi.json: the client id and the PIN are
 * checked (the data's pinOverride stands for any patron's PIN), a login issues a session token that later calls
 * must send and that times out, renewals move the due date and stop at the item's renewal limit or when another
 * patron waits for the title, a cancelled hold is removed, a new hold is added, and searches match the titles and
 * page through a remembered hit list.
 * Dates in the data are days from today. reset() reloads the data (tests call it); expireSessions() makes every
 * issued token time out; -Dstubs.sirsi.sessionSeconds=N shortens the idle time after which a token times out.
 */
package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SirsiStub {

    static final String PREFIX = "/sirsi/ws";
    static final String TIMED_OUT = "com.sirsidynix.symws.service.exceptions.SecurityServiceException.sessionTimedOut";

    private static JSONObject data;
    /** token -> patron barcode */
    private static final Map<String, String> sessions = new HashMap<>();
    /** token -> time of the last call, ms */
    private static final Map<String, Long> lastUse = new HashMap<>();
    /** queryID -> titleIDs of the hit list */
    private static final Map<String, List<String>> hitLists = new HashMap<>();
    private static int nextHoldKey = 9001;

    static void install(StubServer server) {
        reset();
        server.handle(PREFIX + "/", SirsiStub::handle);
    }

    /** Reloads the data file and forgets every session and hit list. */
    public static synchronized void reset() {
        try {
            data = new JSONObject(StubServer.readData("sirsi.json"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sessions.clear();
        lastUse.clear();
        hitLists.clear();
        nextHoldKey = 9001;
    }

    /** Every token issued so far times out, as after a long pause. */
    public static synchronized void expireSessions() {
        for (String token : lastUse.keySet()) {
            lastUse.put(token, 0L);
        }
    }

    /** The patron record (with its checkouts, holds ...) of a card number, for tests to read. */
    public static synchronized JSONObject patron(String barcode) {
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            if (patrons.optJSONObject(i).optString("barcode").equals(barcode)) {
                return patrons.optJSONObject(i);
            }
        }
        return null;
    }

    private static synchronized StubServer.Response handle(StubServer.Request request) throws JSONException {
        if (!data.optString("clientID").equals(request.header("x-sirs-clientID"))) {
            return fault(401, "com.sirsidynix.symws.service.exceptions.SecurityServiceException.invalidClientID",
                    "An invalid client ID was specified.");
        }
        String path = request.path.substring(PREFIX.length());
        switch (path) {
            case "/security/loginUser":
                return login(request.param("login"), request.param("password"));
            case "/admin/lookupItemTypePolicyList":
                return StubServer.Response.json(new JSONObject().put("policyInfo", data.optJSONArray("itemTypes")).toString());
            case "/admin/lookupLanguagePolicyList":
                return StubServer.Response.json(new JSONObject().put("policyInfo", data.optJSONArray("languages")).toString());
            case "/admin/lookupLibraryPolicyList":
                return StubServer.Response.json(new JSONObject().put("policyInfo", data.optJSONArray("libraries")).toString());
            case "/standard/searchCatalog":
                return search(request);
            case "/standard/searchCatalogPaging":
                return page(request.param("queryID"), intParam(request, "firstHitToDisplay", 1),
                        intParam(request, "lastHitToDisplay", 30));
            case "/standard/lookupTitleInfo":
                return titleInfo(request.params("titleID"));
        }
        if (path.startsWith("/patron/")) {
            JSONObject patron = sessionPatron(request.header("x-sirs-sessionToken"));
            if (patron == null) {
                return fault(500, TIMED_OUT, "Your session has timed out.");
            }
            switch (path) {
                case "/patron/lookupMyAccountInfo":
                    return accountInfo(patron, request);
                case "/patron/renewMyCheckout":
                    return renew(patron, request.param("itemID"));
                case "/patron/cancelMyHold":
                    return cancelHold(patron, request.param("holdKey"));
                case "/patron/createMyHold":
                    return createHold(patron, request.param("titleKey"), request.param("pickupLibraryID"));
            }
        }
        return fault(404, "com.sirsidynix.symws.service.exceptions.ServiceException.notFound", "Unknown service " + path);
    }

    // ---- security ----

    private static StubServer.Response login(String login, String password) throws JSONException {
        JSONObject patron = login == null ? null : patron(login);
        // The client's PIN override (single sign-on: the app logs the patron in with it) stands for any PIN.
        boolean pinOverride = password != null && password.equals(data.optString("pinOverride", null));
        if (patron == null || !(patron.optString("pin").equals(password) || pinOverride)) {
            return fault(500, "com.sirsidynix.symws.service.exceptions.SecurityServiceException.unableToLogin",
                    "Unable to log in.");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, login);
        lastUse.put(token, System.currentTimeMillis());
        return StubServer.Response.json(new JSONObject().put("sessionToken", token).put("userID", login).toString());
    }

    /** The patron of a live token; a token idle longer than sessionMinutes (or the setting) has timed out. */
    private static JSONObject sessionPatron(String token) {
        if (token == null || !sessions.containsKey(token)) {
            return null;
        }
        long now = System.currentTimeMillis();
        long lifetime = Long.getLong("stubs.sirsi.sessionSeconds", data.optLong("sessionMinutes", 60) * 60L) * 1000L;
        if (now - lastUse.get(token) > lifetime) {
            sessions.remove(token);
            lastUse.remove(token);
            return null;
        }
        lastUse.put(token, now);
        return patron(sessions.get(token));
    }

    // ---- patron ----

    private static StubServer.Response accountInfo(JSONObject patron, StubServer.Request request) throws JSONException {
        JSONObject answer = new JSONObject();
        if ("true".equals(request.param("includePatronInfo"))) {
            answer.put("patronInfo", new JSONObject()
                    .put("displayName", patron.optString("name"))
                    .put("userID", patron.optString("barcode"))
                    .put("userKey", "U" + patron.optString("barcode"))
                    .put("patronLibraryID", patron.optString("library"))
                    .put("patronLibraryDescription", libraryName(patron.optString("library"))));
        }
        if (request.param("includePatronCheckoutInfo") != null) {
            JSONArray out = new JSONArray();
            JSONArray checkouts = patron.optJSONArray("checkouts");
            for (int i = 0; i < checkouts.length(); i++) {
                JSONObject c = checkouts.optJSONObject(i);
                JSONObject title = titleOfItem(c.optString("item"));
                out.put(new JSONObject()
                        .put("itemID", c.optString("item"))
                        .put("title", title.optString("title"))
                        .put("author", title.optString("author"))
                        .put("checkoutDate", date(c.optInt("out")))
                        .put("dueDate", date(c.optInt("due")))
                        .put("checkoutLibraryDescription", libraryName(libraryOfItem(c.optString("item"))))
                        .put("renewals", c.optInt("renewals"))
                        .put("renewalsRemaining", c.optInt("limit") - c.optInt("renewals")));
            }
            answer.put("patronCheckoutInfo", out);
        }
        if (request.param("includePatronHoldInfo") != null) {
            JSONArray out = new JSONArray();
            JSONArray holds = patron.optJSONArray("holds");
            for (int i = 0; i < holds.length(); i++) {
                JSONObject h = holds.optJSONObject(i);
                JSONObject hold = new JSONObject()
                        .put("holdKey", h.optString("key"))
                        .put("titleKey", h.optString("title"))
                        .put("title", title(h.optString("title")).optString("title"))
                        .put("available", h.optBoolean("ready"))
                        .put("pickupLibraryID", h.optString("pickup"))
                        .put("pickupLibraryDescription", libraryName(h.optString("pickup")))
                        .put("queuePosition", h.optInt("queue"));
                if (h.has("expires")) {
                    hold.put("availableExpiresDate", date(h.optInt("expires")));
                }
                out.put(hold);
            }
            answer.put("patronHoldInfo", out);
        }
        if (request.param("includeFeeInfo") != null) {
            JSONArray out = new JSONArray();
            JSONArray fees = patron.optJSONArray("fees");
            for (int i = 0; i < fees.length(); i++) {
                JSONObject f = fees.optJSONObject(i);
                out.put(new JSONObject()
                        .put("billLibraryDescription", libraryName(f.optString("library")))
                        .put("amountOutstanding", new JSONObject().put("value", f.optString("amount")).put("currency", "USD"))
                        .put("dateBilled", date(f.optInt("billed")))
                        .put("billReasonDescription", f.optString("reason"))
                        .put("feeItemInfo", new JSONObject().put("title", f.optString("title"))));
            }
            answer.put("feeInfo", out);
        }
        if ("true".equals(request.param("includePatronCheckoutHistoryInfo"))) {
            JSONArray out = new JSONArray();
            JSONArray history = patron.optJSONArray("history");
            for (int i = 0; i < history.length(); i++) {
                JSONObject h = history.optJSONObject(i);
                out.put(new JSONObject()
                        .put("title", h.optString("title"))
                        .put("author", h.optString("author"))
                        .put("itemTypeDescription", h.optString("type"))
                        .put("checkoutDate", date(h.optInt("out")))
                        .put("checkoutLibraryDescription", libraryName(h.optString("library"))));
            }
            answer.put("patronCheckoutHistoryInfo", out);
        }
        return StubServer.Response.json(answer.toString());
    }

    private static StubServer.Response renew(JSONObject patron, String itemId) throws JSONException {
        JSONObject checkout = find(patron.optJSONArray("checkouts"), "item", itemId);
        if (checkout == null) {
            return fault(500, "com.sirsidynix.symws.service.exceptions.CirculationServiceException.itemNotCheckedOutToUser",
                    "Item not charged to this user.");
        }
        if (checkout.optInt("renewals") >= checkout.optInt("limit")) {
            return fault(500, "com.sirsidynix.symws.service.exceptions.CirculationServiceException.renewalLimitExceeded",
                    "Item has exceeded renewal limit, not allowed to renew.");
        }
        String titleId = titleOfItem(itemId).optString("titleID");
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            JSONObject other = patrons.optJSONObject(i);
            JSONObject hold = find(other.optJSONArray("holds"), "title", titleId);
            if (other != patron && hold != null && !hold.optBoolean("ready")) {
                return fault(500, "com.sirsidynix.symws.service.exceptions.CirculationServiceException.itemFillsHold",
                        "Item fills a hold request, not allowed to renew.");
            }
        }
        checkout.put("renewals", checkout.optInt("renewals") + 1);
        // A renewal always sets the due date to loanDays (21 when the data has none) from today,
        // for any item, whereas the real service takes the new due date from the library's
        // circulation rules.
        checkout.put("due", data.optInt("loanDays", 21));
        return StubServer.Response.json(new JSONObject().put("itemID", itemId)
                .put("dueDate", date(checkout.optInt("due"))).toString());
    }

    private static StubServer.Response cancelHold(JSONObject patron, String holdKey) {
        JSONArray holds = patron.optJSONArray("holds");
        for (int i = 0; i < holds.length(); i++) {
            if (holds.optJSONObject(i).optString("key").equals(holdKey)) {
                holds.remove(i);
                return StubServer.Response.json("true");
            }
        }
        return fault(500, "com.sirsidynix.symws.service.exceptions.CirculationServiceException.holdNotFound",
                "Hold not found.");
    }

    private static StubServer.Response createHold(JSONObject patron, String titleId, String pickup) throws JSONException {
        if (titleId == null || title(titleId) == null) {
            return fault(500, "com.sirsidynix.symws.service.exceptions.CirculationServiceException.titleNotFound",
                    "Title not found.");
        }
        if (pickup == null || libraryName(pickup).equals(pickup)) {
            return fault(500, "com.sirsidynix.symws.service.exceptions.CirculationServiceException.invalidPickupLibrary",
                    "Invalid pickup library.");
        }
        JSONArray holds = patron.optJSONArray("holds");
        if (find(holds, "title", titleId) != null) {
            return fault(500, "com.sirsidynix.symws.service.exceptions.CirculationServiceException.duplicateHold",
                    "User already has a hold on this material.");
        }
        String key = String.valueOf(nextHoldKey++);
        holds.put(new JSONObject().put("key", key).put("title", titleId).put("pickup", pickup)
                .put("ready", false).put("queue", 1));
        return StubServer.Response.json(new JSONObject().put("holdKey", key).toString());
    }

    // ---- catalog ----

    private static StubServer.Response search(StubServer.Request request) throws JSONException {
        String term = request.param("term1") == null ? "" : request.param("term1").trim().toLowerCase(Locale.ROOT);
        String type = request.param("searchType1") == null ? "GENERAL" : request.param("searchType1");
        String itemType = request.param("itemtypeFilter");
        String library = request.param("libraryFilter");
        String language = request.param("languageFilter");
        List<String> hits = new ArrayList<>();
        JSONArray titles = data.optJSONArray("titles");
        for (int i = 0; i < titles.length(); i++) {
            JSONObject t = titles.optJSONObject(i);
            String text;
            switch (type) {
                case "TITLE": case "PERTITLE": case "SERIES": text = t.optString("title"); break;
                case "AUTHOR": text = t.optString("author"); break;
                case "SUBJECT": text = t.optString("summary"); break;
                default: text = t.optString("title") + " " + t.optString("author") + " " + t.optString("isbn")
                        + " " + t.optString("summary");
            }
            if (!matches(text.toLowerCase(Locale.ROOT), term)
                    || (itemType != null && !itemType.equals(t.optString("type")))
                    || (language != null && !language.equals(t.optString("lang", "ENG")))
                    || (library != null && !hasCopyAt(t, library))) {
                continue;
            }
            hits.add(t.optString("titleID"));
        }
        String queryId = UUID.randomUUID().toString();
        hitLists.put(queryId, hits);
        return page(queryId, 1, intParam(request, "hitsToDisplay", 30));
    }

    /** Every word of the term is in the text ("+or+"-joined terms: any of them). */
    private static boolean matches(String text, String term) {
        if (term.contains("+or+") || term.contains(" or ")) {
            for (String any : term.split("\\+or\\+| or ")) {
                if (!any.trim().isEmpty() && matches(text, any.trim())) {
                    return true;
                }
            }
            return false;
        }
        for (String word : term.split("[\\s+]+")) {
            if (!word.isEmpty() && !text.contains(word)) {
                return false;
            }
        }
        return !term.isEmpty();
    }

    private static StubServer.Response page(String queryId, int first, int last) throws JSONException {
        List<String> hits = queryId == null ? null : hitLists.get(queryId);
        if (hits == null) {
            return fault(500, "com.sirsidynix.symws.service.exceptions.SearchServiceException.invalidQueryID",
                    "The search has expired.");
        }
        JSONObject answer = new JSONObject().put("queryID", queryId).put("totalHits", hits.size());
        JSONArray list = new JSONArray();
        int from = Math.max(1, first);
        int to = Math.min(hits.size(), last);
        for (int i = from; i <= to; i++) {
            JSONObject t = title(hits.get(i - 1));
            JSONObject hit = new JSONObject()
                    .put("titleID", t.optString("titleID"))
                    .put("title", t.optString("title"))
                    .put("author", t.optString("author"))
                    .put("datePublished", t.optString("year") + "-01-01" + offset())
                    .put("ISBN", new JSONArray().put(t.optString("isbn")))
                    .put("materialType", t.optString("type"))
                    .put("callNumber", t.optString("callNumber"))
                    .put("publisherName", "Riverside Press");
            list.put(hit);
        }
        if (list.length() > 0) {
            answer.put("firstHitDisplayed", from).put("lastHitDisplayed", to);
        } else {
            answer.put("firstHitDisplayed", 0).put("lastHitDisplayed", 0);
        }
        answer.put("HitlistTitleInfo", list);
        return StubServer.Response.json(answer.toString());
    }

    private static StubServer.Response titleInfo(List<String> titleIds) throws JSONException {
        JSONArray list = new JSONArray();
        for (String titleId : titleIds) {
            JSONObject t = title(titleId);
            if (t == null) {
                continue;
            }
            JSONObject info = new JSONObject().put("titleID", titleId).put("title", t.optString("title"));
            JSONArray marc = new JSONArray();
            if (t.has("summary")) {
                marc.put(new JSONObject().put("entryID", "520").put("label", "Summary").put("text", t.optString("summary")));
            }
            info.put("BibliographicInfo", new JSONObject().put("MarcEntryInfo", marc));
            Map<String, JSONObject> byLibrary = new java.util.LinkedHashMap<>();
            JSONArray copies = t.optJSONArray("copies");
            for (int i = 0; i < copies.length(); i++) {
                String itemId = copies.optJSONArray(i).optString(0);
                String libraryId = copies.optJSONArray(i).optString(1);
                JSONObject call = byLibrary.get(libraryId);
                if (call == null) {
                    call = new JSONObject().put("libraryID", libraryId).put("callNumber", t.optString("callNumber"))
                            .put("numberOfCopies", 0).put("ItemInfo", new JSONArray());
                    byLibrary.put(libraryId, call);
                }
                call.put("numberOfCopies", call.optInt("numberOfCopies") + 1);
                JSONObject checkout = checkoutOfItem(itemId);
                call.optJSONArray("ItemInfo").put(new JSONObject()
                        .put("itemID", itemId)
                        .put("itemTypeID", t.optString("type"))
                        .put("currentLocationID", checkout == null ? "STACKS" : "CHECKEDOUT")
                        // a copy's due date comes as the time of the day before it (the app shows the next day)
                        .put("dueDate", checkout == null ? JSONObject.NULL : (Object) dayMillis(checkout.optInt("due") - 1)));
            }
            JSONArray calls = new JSONArray();
            for (JSONObject call : byLibrary.values()) {
                calls.put(call);
            }
            info.put("CallInfo", calls);
            list.put(info);
        }
        return StubServer.Response.json(new JSONObject().put("TitleInfo", list).toString());
    }

    // ---- data helpers ----

    private static JSONObject title(String titleId) {
        return find(data.optJSONArray("titles"), "titleID", titleId);
    }

    private static JSONObject titleOfItem(String itemId) {
        JSONArray titles = data.optJSONArray("titles");
        for (int i = 0; i < titles.length(); i++) {
            JSONArray copies = titles.optJSONObject(i).optJSONArray("copies");
            for (int j = 0; j < copies.length(); j++) {
                if (copies.optJSONArray(j).optString(0).equals(itemId)) {
                    return titles.optJSONObject(i);
                }
            }
        }
        return new JSONObject();
    }

    private static String libraryOfItem(String itemId) {
        JSONArray copies = titleOfItem(itemId).optJSONArray("copies");
        for (int j = 0; copies != null && j < copies.length(); j++) {
            if (copies.optJSONArray(j).optString(0).equals(itemId)) {
                return copies.optJSONArray(j).optString(1);
            }
        }
        return "";
    }

    private static boolean hasCopyAt(JSONObject title, String libraryId) {
        JSONArray copies = title.optJSONArray("copies");
        for (int j = 0; j < copies.length(); j++) {
            if (copies.optJSONArray(j).optString(1).equals(libraryId)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject checkoutOfItem(String itemId) {
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            JSONObject checkout = find(patrons.optJSONObject(i).optJSONArray("checkouts"), "item", itemId);
            if (checkout != null) {
                return checkout;
            }
        }
        return null;
    }

    private static String libraryName(String libraryId) {
        JSONObject library = find(data.optJSONArray("libraries"), "policyID", libraryId);
        return library == null ? libraryId : library.optString("description");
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
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** A day as the web services write dates and times: 2026-08-03T23:59:00-0700. */
    private static String date(int daysFromToday) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(day(daysFromToday).getTime());
    }

    private static long dayMillis(int daysFromToday) {
        return day(daysFromToday).getTimeInMillis();
    }

    private static String offset() {
        return new SimpleDateFormat("Z", Locale.US).format(new java.util.Date());
    }

    private static int intParam(StubServer.Request request, String name, int fallback) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static StubServer.Response fault(int status, String code, String text) {
        try {
            return StubServer.Response.json(status, new JSONObject().put("faultResponse",
                    new JSONObject().put("string", text).put("code", code)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
