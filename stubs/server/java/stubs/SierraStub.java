/*
 * Stand-in for a Sierra REST API server (the "sierra" ILS back end), under {base}/sierra/iii/sierra-api/v6/: the
 * client-credentials token, patrons (validate, find, query by e-mail, checkouts, holds, fines, checkout history,
 * renewal, hold requests), items and bibs (by id, search, query by ISBN). It works on the MARC-style bib records,
 * items and patrons of stubs/server/data/sierra.json. A token is issued to the client key and secret of the data
 * file (HTTP Basic) and lives tokenSeconds (-Dstubs.sierra.tokenSeconds=N shortens it); every other call needs a
 * live Bearer token and gets 401 without one. Validation answers 204 (no body) for a right barcode and PIN, 400 with
 * an error otherwise. Renewals move the due date and stop at the renewal limit or when another patron holds the
 * title; a cancelled hold is removed; a hold request is added to the patron; searches match the words in the MARC
 * fields of the index asked for; a query answers links to the records whose field of the tag it names has its
 * operands. Dates in the data are days from today. reset() reloads the data and forgets the tokens (tests call it);
 * expireTokens() ends the life of every token issued.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SierraStub {

    static final String PREFIX = "/sierra/iii/sierra-api/v6/";

    private static StubServer server;
    private static JSONObject data;
    /** token -> end of its life, ms */
    private static final Map<String, Long> tokens = new HashMap<>();
    private static int nextHoldId = 5501;
    private static int tokensIssued;

    static void install(StubServer stubServer) {
        server = stubServer;
        reset();
        stubServer.handle("/sierra/", SierraStub::handle);
    }

    /** Reloads the data file and forgets every token. */
    public static synchronized void reset() {
        try {
            data = new JSONObject(StubServer.readData("sierra.json"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        tokens.clear();
        nextHoldId = 5501;
        tokensIssued = 0;
    }

    /** Every token issued so far has outlived its lifetime. */
    public static synchronized void expireTokens() {
        for (String token : tokens.keySet()) {
            tokens.put(token, 0L);
        }
    }

    /** How many tokens were issued since the last reset. */
    public static synchronized int tokensIssued() {
        return tokensIssued;
    }

    /** The patron record of a card number (with its checkouts, holds ...), for tests to read. */
    public static synchronized JSONObject patron(String barcode) {
        return find(data.optJSONArray("patrons"), "barcode", barcode);
    }

    private static synchronized StubServer.Response handle(StubServer.Request request) throws Exception {
        if (!request.path.startsWith(PREFIX)) {
            return error(404, 107, "Record not found", null);
        }
        String[] parts = request.path.substring(PREFIX.length()).split("/");
        if (parts[0].equals("token")) {
            return token(request);
        }
        String authorization = request.header("Authorization");
        Long end = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (end == null || end < System.currentTimeMillis()) {
            return error(401, 123, "Unauthorized", "invalid_grant");
        }
        String method = request.method;
        switch (parts[0]) {
            case "patrons":
                return patrons(request, method, parts);
            case "items":
                return items(request);
            case "bibs":
                if (parts.length > 1 && parts[1].equals("search")) {
                    return search(request);
                }
                if (parts.length > 1 && parts[1].equals("query") && method.equals("POST")) {
                    return query(request, "bibs");
                }
                return bibs(ids(request.param("id")));
        }
        return error(404, 107, "Record not found", null);
    }

    private static StubServer.Response token(StubServer.Request request) throws JSONException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (data.optString("key") + ":" + data.optString("secret")).getBytes(StandardCharsets.UTF_8));
        if (!request.method.equals("POST") || !expected.equals(request.header("Authorization"))
                || !"client_credentials".equals(first(request.form().get("grant_type")))) {
            return error(401, 123, "Unauthorized", "invalid_client");
        }
        long seconds = Long.getLong("stubs.sierra.tokenSeconds", data.optLong("tokenSeconds", 3600));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() + seconds * 1000L);
        tokensIssued++;
        return StubServer.Response.json(new JSONObject().put("access_token", token).put("token_type", "bearer")
                .put("expires_in", seconds).toString());
    }

    // ---- patrons ----

    private static StubServer.Response patrons(StubServer.Request request, String method, String[] parts)
            throws JSONException {
        if (parts.length == 2 && parts[1].equals("validate") && method.equals("POST")) {
            JSONObject body = new JSONObject(request.body);
            JSONObject patron = patron(body.optString("barcode"));
            if (patron == null || !patron.optString("pin").equals(body.optString("pin"))) {
                return error(400, 108, "Invalid barcode or PIN", null);
            }
            return new StubServer.Response(204, null, null);
        }
        if (parts.length == 2 && parts[1].equals("query") && method.equals("POST")) {
            return query(request, "patrons");
        }
        if (parts.length == 2 && parts[1].equals("find")) {
            JSONObject patron = patron(request.param("barcode"));
            return patron == null ? error(404, 107, "Record not found", null) : patronRecord(patron);
        }
        if (parts.length == 4 && parts[1].equals("checkouts") && parts[3].equals("renewal") && method.equals("POST")) {
            return renew(parts[2]);
        }
        if (parts.length == 3 && parts[1].equals("holds") && method.equals("DELETE")) {
            return cancelHold(parts[2]);
        }
        JSONObject patron = find(data.optJSONArray("patrons"), "id", parts.length > 1 ? parts[1] : "");
        if (patron == null) {
            return error(404, 107, "Record not found", null);
        }
        if (parts.length == 2) {
            return patronRecord(patron);
        }
        switch (parts[2]) {
            case "checkouts":
                return parts.length == 4 && parts[3].equals("history")
                        ? history(patron, intParam(request, "limit", 50), intParam(request, "offset", 0))
                        : checkouts(patron);
            case "holds":
                return parts.length == 4 && parts[3].equals("requests") && method.equals("POST")
                        ? placeHold(patron, new JSONObject(request.body)) : holds(patron);
            case "fines":
                return fines(patron);
        }
        return error(404, 107, "Record not found", null);
    }

    private static StubServer.Response patronRecord(JSONObject patron) throws JSONException {
        return StubServer.Response.json(new JSONObject()
                .put("id", Integer.parseInt(patron.optString("id")))
                .put("names", new JSONArray().put(patron.optString("name")))
                .put("barcodes", new JSONArray().put(patron.optString("barcode")))
                .put("homeLibraryCode", patron.optString("home"))
                .put("expirationDate", date(patron.optInt("expires"))).toString());
    }

    private static StubServer.Response checkouts(JSONObject patron) throws JSONException {
        JSONArray entries = new JSONArray();
        JSONArray checkouts = patron.optJSONArray("checkouts");
        for (int i = 0; i < checkouts.length(); i++) {
            entries.put(checkoutRecord(patron, checkouts.optJSONArray(i)));
        }
        return list(entries, 0, entries.length());
    }

    private static JSONObject checkoutRecord(JSONObject patron, JSONArray c) throws JSONException {
        return new JSONObject()
                .put("id", link("patrons/checkouts/" + c.optString(0)))
                .put("patron", link("patrons/" + patron.optString("id")))
                .put("item", link("items/" + c.optString(1)))
                .put("outDate", timestamp(c.optInt(2)))
                .put("dueDate", date(c.optInt(3)))
                .put("numberOfRenewals", c.optInt(4));
    }

    private static StubServer.Response renew(String checkoutId) throws JSONException {
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            JSONObject patron = patrons.optJSONObject(i);
            JSONArray checkouts = patron.optJSONArray("checkouts");
            for (int j = 0; j < checkouts.length(); j++) {
                JSONArray c = checkouts.optJSONArray(j);
                if (!c.optString(0).equals(checkoutId)) {
                    continue;
                }
                if (c.optInt(4) >= data.optInt("renewLimit", 3)) {
                    return error(400, 134, "Renewal limit reached", "TOO MANY RENEWALS");
                }
                if (heldByAnother(patron, bibOfItem(c.optString(1)))) {
                    return error(400, 134, "On hold for another patron", "ON HOLD FOR ANOTHER PATRON");
                }
                c.put(4, c.optInt(4) + 1);
                c.put(3, data.optInt("loanDays", 21));
                return StubServer.Response.json(checkoutRecord(patron, c).toString());
            }
        }
        return error(404, 107, "Record not found", null);
    }

    private static boolean heldByAnother(JSONObject patron, String bibId) {
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            JSONObject other = patrons.optJSONObject(i);
            JSONArray holds = other.optJSONArray("holds");
            for (int j = 0; other != patron && j < holds.length(); j++) {
                JSONArray h = holds.optJSONArray(j);
                String heldBib = h.optString(1).equals("i") ? bibOfItem(h.optString(2)) : h.optString(2);
                if (heldBib.equals(bibId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static StubServer.Response holds(JSONObject patron) throws JSONException {
        JSONArray entries = new JSONArray();
        JSONArray holds = patron.optJSONArray("holds");
        for (int i = 0; i < holds.length(); i++) {
            JSONArray h = holds.optJSONArray(i);
            // Every hold reports frozen as false and a placed date seven days before today,
            // whatever its data row holds, whereas a real server reports each hold's own freeze
            // flag and the date the hold was actually placed.
            JSONObject hold = new JSONObject()
                    .put("id", link("patrons/holds/" + h.optString(0)))
                    .put("record", link((h.optString(1).equals("i") ? "items/" : "bibs/") + h.optString(2)))
                    .put("patron", link("patrons/" + patron.optString("id")))
                    .put("frozen", false)
                    .put("placed", date(-7))
                    .put("pickupLocation", location(h.optString(3)))
                    .put("status", new JSONObject().put("code", h.optString(4)).put("name", holdStatus(h.optString(4))));
            if (h.optInt(5) > 0) {
                hold.put("priority", h.optInt(5));
            }
            if (h.optInt(6) > 0) {
                hold.put("notNeededAfterDate", date(h.optInt(6)));
            }
            entries.put(hold);
        }
        return list(entries, 0, entries.length());
    }

    private static StubServer.Response cancelHold(String holdId) {
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            JSONArray holds = patrons.optJSONObject(i).optJSONArray("holds");
            for (int j = 0; j < holds.length(); j++) {
                if (holds.optJSONArray(j).optString(0).equals(holdId)) {
                    holds.remove(j);
                    return new StubServer.Response(204, null, null);
                }
            }
        }
        return error(404, 107, "Record not found", null);
    }

    private static StubServer.Response placeHold(JSONObject patron, JSONObject request) throws JSONException {
        String type = request.optString("recordType");
        String record = request.optString("recordNumber");
        String pickup = request.optString("pickupLocation");
        if (!type.equals("b") || find(data.optJSONArray("bibs"), "id", record) == null) {
            return error(400, 132, "XCirc error", "XCirc error : Bib record not found");
        }
        if (find(data.optJSONArray("locations"), "code", pickup) == null) {
            return error(400, 132, "XCirc error", "XCirc error : Invalid pickup location");
        }
        JSONArray holds = patron.optJSONArray("holds");
        for (int i = 0; i < holds.length(); i++) {
            if (holds.optJSONArray(i).optString(2).equals(record)) {
                return error(400, 132, "XCirc error", "XCirc error : Request denied - already requested");
            }
        }
        holds.put(new JSONArray().put(String.valueOf(nextHoldId++)).put("b").put(record).put(pickup).put("0")
                .put(1).put(0));
        return new StubServer.Response(204, null, null);
    }

    /** Fines name their item (by id) in their location, as the app reads them. */
    private static StubServer.Response fines(JSONObject patron) throws JSONException {
        JSONArray entries = new JSONArray();
        JSONArray fines = patron.optJSONArray("fines");
        for (int i = 0; i < fines.length(); i++) {
            JSONArray f = fines.optJSONArray(i);
            JSONObject item = find(itemsAsObjects(), "id", f.optString(1));
            entries.put(new JSONObject()
                    .put("id", link("patrons/fines/" + f.optString(0)))
                    .put("assessedDate", timestamp(f.optInt(2)))
                    .put("description", f.optString(3))
                    .put("itemCharge", f.optDouble(4))
                    .put("location", location(item == null ? patron.optString("home") : item.optString("location"))
                            .put("item", f.optString(1))));
        }
        return list(entries, 0, entries.length());
    }

    /** The checkout history, newest first, a page of limit entries from offset. */
    private static StubServer.Response history(JSONObject patron, int limit, int offset) throws JSONException {
        List<JSONArray> history = new ArrayList<>();
        for (int i = 0; i < patron.optJSONArray("history").length(); i++) {
            history.add(patron.optJSONArray("history").optJSONArray(i));
        }
        history.sort(Comparator.comparingInt((JSONArray h) -> h.optInt(2)).reversed());
        JSONArray entries = new JSONArray();
        for (JSONArray h : history) {
            entries.put(new JSONObject()
                    .put("id", link("patrons/checkouts/history/" + h.optString(0)))
                    .put("patron", link("patrons/" + patron.optString("id")))
                    .put("bib", link("bibs/" + h.optString(1)))
                    .put("outDate", timestamp(h.optInt(2))));
        }
        return list(entries, offset, limit);
    }

    // ---- items and bibs ----

    /** Items by id (id=) or by bib (bibIds=). */
    private static StubServer.Response items(StubServer.Request request) throws JSONException {
        List<String> ids = ids(request.param("id"));
        List<String> bibIds = ids(request.param("bibIds"));
        JSONArray entries = new JSONArray();
        JSONArray items = itemsAsObjects();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (!ids.contains(item.optString("id")) && !bibIds.contains(item.optString("bib"))) {
                continue;
            }
            JSONArray loan = loanOf(item.optString("id"));
            // The status code is the same fixed dash for every item, and only the display text and
            // due date change with a loan. An item is counted as checked out when any patron's
            // checkout row names its id.
            JSONObject status = new JSONObject().put("code", "-")
                    .put("display", loan == null ? "AVAILABLE" : "CHECKED OUT");
            if (loan != null) {
                status.put("duedate", timestamp(loan.optInt(3)));
            }
            entries.put(new JSONObject()
                    .put("id", item.optString("id"))
                    .put("bibIds", new JSONArray().put(item.optString("bib")))
                    .put("location", location(item.optString("location")))
                    .put("status", status)
                    .put("callNumber", item.optString("callNumber"))
                    .put("barcode", "3" + item.optString("id")));
        }
        return list(entries, 0, entries.length());
    }

    private static StubServer.Response bibs(List<String> ids) throws JSONException {
        JSONArray entries = new JSONArray();
        for (String id : ids) {
            JSONObject bib = find(data.optJSONArray("bibs"), "id", id);
            if (bib != null) {
                entries.put(bibRecord(bib));
            }
        }
        return list(entries, 0, entries.length());
    }

    /**
     * bibs/search: text matched word by word against the MARC fields of the index (none: every field; T title
     * 245, A author 100, D subject 650, "." ISBN/ISSN 020/022), a page of limit records from offset, each as
     * {relevance, bib}.
     */
    private static StubServer.Response search(StubServer.Request request) throws JSONException {
        String text = request.param("text") == null ? "" : request.param("text").toLowerCase(Locale.ROOT).trim();
        String index = request.param("index") == null ? "" : request.param("index");
        JSONArray hits = new JSONArray();
        JSONArray bibs = data.optJSONArray("bibs");
        for (int i = 0; i < bibs.length(); i++) {
            JSONObject bib = bibs.optJSONObject(i);
            StringBuilder fields = new StringBuilder();
            JSONArray marc = bib.optJSONArray("marc");
            for (int j = 0; j < marc.length(); j++) {
                String tag = marc.optJSONArray(j).optString(1);
                boolean wanted;
                switch (index) {
                    case "T": wanted = tag.equals("245"); break;
                    case "A": wanted = tag.equals("100"); break;
                    case "D": wanted = tag.equals("650"); break;
                    case ".": wanted = tag.equals("020") || tag.equals("022"); break;
                    default: wanted = true;
                }
                if (wanted) {
                    fields.append(marc.optJSONArray(j).optString(2).toLowerCase(Locale.ROOT)).append(' ');
                }
            }
            boolean all = !text.isEmpty();
            for (String word : text.split("\\s+")) {
                all &= fields.toString().contains(word);
            }
            if (all) {
                // Each hit gets the fixed relevance 1.0, and hits stay in data-file order, whereas
                // a real search server ranks hits by varying relevance scores.
                hits.put(new JSONObject().put("relevance", 1.0).put("bib", bibRecord(bib)));
            }
        }
        return list(hits, intParam(request, "offset", 0), intParam(request, "limit", 50));
    }

    /**
     * bibs/query, patrons/query: the records whose field of the target's tag (a bib's MARC fields of that field
     * tag; a patron's e-mail, tag "z") has the operand of each "has" term of expr, the terms joined left to right
     * by "and" / "or"; links to them, a page of limit from offset.
     */
    private static StubServer.Response query(StubServer.Request request, String kind) throws JSONException {
        JSONObject query = new JSONObject(request.body).getJSONArray("queries").getJSONObject(0);
        String tag = query.getJSONObject("target").getJSONObject("field").getString("tag");
        JSONArray expr = query.getJSONArray("expr");
        JSONArray records = data.optJSONArray(kind);
        JSONArray links = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            StringBuilder fields = new StringBuilder(tag.equals("z") ? record.optString("email") : "");
            JSONArray marc = record.optJSONArray("marc");
            for (int j = 0; marc != null && j < marc.length(); j++) {
                if (marc.optJSONArray(j).optString(0).equals(tag)) {
                    fields.append(marc.optJSONArray(j).optString(2)).append(' ');
                }
            }
            boolean match = false;
            String join = "or";
            for (int j = 0; j < expr.length(); j++) {
                if (expr.get(j) instanceof String) {
                    join = expr.getString(j);
                    continue;
                }
                JSONObject term = expr.getJSONObject(j);
                if (!term.optString("op").equals("has")) {
                    return error(400, 130, "Invalid JSON query", "Unknown operator " + term.optString("op"));
                }
                boolean has = fields.toString().toLowerCase(Locale.ROOT)
                        .contains(term.getJSONArray("operands").getString(0).toLowerCase(Locale.ROOT));
                match = join.equals("and") ? match && has : match || has;
            }
            if (match) {
                links.put(new JSONObject().put("link", link(kind + "/" + record.optString("id"))));
            }
        }
        return list(links, intParam(request, "offset", 0), intParam(request, "limit", 50));
    }

    private static JSONObject bibRecord(JSONObject bib) throws JSONException {
        JSONArray varFields = new JSONArray();
        String title = "";
        String author = "";
        JSONArray marc = bib.optJSONArray("marc");
        for (int j = 0; j < marc.length(); j++) {
            JSONArray field = marc.optJSONArray(j);
            // Each MARC field is written with blank indicators and one subfield "a" that holds the
            // whole field text, whereas real bib records keep their own indicators and split a
            // field into its separate subfield codes.
            varFields.put(new JSONObject().put("fieldTag", field.optString(0)).put("marcTag", field.optString(1))
                    .put("ind1", " ").put("ind2", " ")
                    .put("subfields", new JSONArray().put(new JSONObject().put("tag", "a")
                            .put("content", field.optString(2)))));
            if (field.optString(1).equals("245")) {
                title = field.optString(2);
            } else if (field.optString(1).equals("100")) {
                author = field.optString(2);
            }
        }
        return new JSONObject()
                .put("id", bib.optString("id"))
                .put("title", title)
                .put("author", author)
                .put("publishYear", Integer.parseInt(bib.optString("year")))
                .put("materialType", new JSONObject().put("code", bib.optString("type") + "  ")
                        .put("value", bib.optString("type").equals("g") ? "DVD" : "BOOK"))
                .put("varFields", varFields);
    }

    // ---- data helpers ----

    private static JSONArray itemsAsObjects() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray items = data.optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONArray item = items.optJSONArray(i);
            out.put(new JSONObject().put("id", item.optString(0)).put("bib", item.optString(1))
                    .put("location", item.optString(2)).put("callNumber", item.optString(3)));
        }
        return out;
    }

    private static String bibOfItem(String itemId) {
        JSONArray items = data.optJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONArray(i).optString(0).equals(itemId)) {
                return items.optJSONArray(i).optString(1);
            }
        }
        return "";
    }

    private static JSONArray loanOf(String itemId) {
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            JSONArray checkouts = patrons.optJSONObject(i).optJSONArray("checkouts");
            for (int j = 0; j < checkouts.length(); j++) {
                if (checkouts.optJSONArray(j).optString(1).equals(itemId)) {
                    return checkouts.optJSONArray(j);
                }
            }
        }
        return null;
    }

    private static JSONObject location(String code) throws JSONException {
        JSONObject location = find(data.optJSONArray("locations"), "code", code);
        return new JSONObject().put("code", code).put("name", location == null ? code : location.optString("name"));
    }

    private static String holdStatus(String code) {
        switch (code) {
            case "b": case "j": case "i": return "Ready for pickup.";
            case "t": return "In transit.";
            default: return "On hold.";
        }
    }

    /** A page of a list as the API answers it: {total, start, count, entries}. */
    private static StubServer.Response list(JSONArray all, int offset, int limit) throws JSONException {
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, offset); i < Math.min(all.length(), offset + limit); i++) {
            page.put(all.get(i));
        }
        return StubServer.Response.json(new JSONObject().put("total", all.length()).put("start", offset)
                .put("count", page.length()).put("entries", page).toString());
    }

    private static String link(String path) {
        return server.getBaseUrl() + PREFIX + path;
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        if (list != null) {
            for (String id : list.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optString(key).equals(value)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private static String first(List<String> values) {
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Calendar day(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** A date as the API writes dates: 2026-08-03. */
    private static String date(int daysFromToday) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day(daysFromToday).getTime());
    }

    /** A time as the API writes times, in UTC: 2026-08-03T19:00:00Z. */
    private static String timestamp(int daysFromToday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(day(daysFromToday).getTime());
    }

    private static int intParam(StubServer.Request request, String name, int fallback) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static StubServer.Response error(int status, int code, String name, String description) {
        try {
            JSONObject error = new JSONObject().put("code", code).put("specificCode", 0).put("httpStatus", status)
                    .put("name", name);
            if (description != null) {
                error.put("description", description);
            }
            return StubServer.Response.json(status, error.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
