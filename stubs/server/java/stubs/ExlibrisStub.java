/*
 * Stand-in for the two Ex Libris services of the "exlibris" ILS back end: the Alma users API (login, the patron's
 * record, loans, hold requests and fees, renew, cancel, new hold) under {base}/exlibris/almaws/v1, and the
 * Primo-style search API (the catalog search with the resource-type facet, sort and paging) at
 * {base}/exlibris/primo/v1/search. It works on the users, loans, requests, fees and records of
 * stubs/server/data/exlibris.json: each service checks its API key (Authorization: apikey ...) and the
 * institution code, a login checks the password (header Exl-User-Pw), a renewal moves the due date and stops at
 * the loan's renewal limit or when another patron waits for the title, a cancelled request is removed, a new hold
 * is added (refused for a title the patron already holds or an unknown pickup library). Users API errors come as
 * {"errorsExist":true,"errorList":{"error":[{"errorCode","errorMessage"}]}} with HTTP 400; the search API's as
 * {"errorCode","errorMessage"}. Dates in the data are days from today. reset() reloads the data (tests call it).
 */
package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes every path under the users prefix to users() and the search path to search(). Both, like
 * reset() and user(), are synchronized on the class, so handlers and test resets never interleave
 * over the one parsed data object. Renewals, cancellations and new holds edit that object's JSON
 * in place, and user() hands out the same live objects, so every later answer and test read sees
 * the changes until reset() parses the file again and restarts request ids at R5001. Day offsets
 * are turned into dates only when an answer is written, counted from the moment of the call.
 */
public class ExlibrisStub {

    static final String USERS = "/exlibris/almaws/v1/users";
    static final String SEARCH = "/exlibris/primo/v1/search";

    private static JSONObject data;
    private static int nextRequestId = 5001;

    static void install(StubServer server) {
        reset();
        server.handle(USERS, ExlibrisStub::users);
        server.handle(SEARCH, ExlibrisStub::search);
    }

    /** Reloads the data file: every loan, request and fee is as written there again. */
    public static synchronized void reset() {
        try {
            data = new JSONObject(StubServer.readData("exlibris.json"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        nextRequestId = 5001;
    }

    /** The user record (with its loans, requests and fees) of a primary id or barcode, for tests to read. */
    public static synchronized JSONObject user(String id) {
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user.optString("primary_id").equals(id) || user.optString("barcode").equals(id)) {
                return user;
            }
        }
        return null;
    }

    // ---- users API ----

    private static synchronized StubServer.Response users(StubServer.Request request) throws JSONException {
        if (!("apikey " + data.getJSONObject("keys").getString("users")).equals(request.header("Authorization"))) {
            return error(400, "UNAUTHORIZED", "API-key not defined or not configured to allow this API.");
        }
        if (!data.getString("institution").equals(request.param("inst"))) {
            return error(400, "401651", "Institution code is not valid.");
        }
        // /users/{id}[/loans[/{loanId}] | /requests[/{requestId}] | /fees]
        String[] parts = request.path.substring(USERS.length()).split("/");
        JSONObject user = parts.length > 1 ? user(parts[1]) : null;
        if (user == null) {
            return error(400, "401861", "User with identifier " + (parts.length > 1 ? parts[1] : "") + " was not found.");
        }
        String what = parts.length > 2 ? parts[2] : "";
        String id = parts.length > 3 ? parts[3] : null;
        switch (request.method + " " + what + (id == null ? "" : "/")) {
            case "POST ":
                if (!"auth".equals(request.param("op"))) {
                    break;
                }
                if (!user.optString("password").equals(request.header("Exl-User-Pw"))) {
                    return error(400, "401652", "General Error - Failed to authenticate user.");
                }
                // A successful authentication answers 204, with no body.
                return new StubServer.Response(204, null, null);
            case "GET ":
                return StubServer.Response.json(userRecord(user).toString());
            case "GET loans":
                return StubServer.Response.json(loans(user).toString());
            case "POST loans/":
                if ("renew".equals(request.param("op"))) {
                    return renew(user, id);
                }
                break;
            case "GET requests":
                return StubServer.Response.json(requests(user, request.param("status"), request.param("request_type")).toString());
            case "POST requests":
                return createHold(user, request.param("mms_id"), request.body);
            case "DELETE requests/":
                return cancel(user, id);
            case "GET fees":
                return StubServer.Response.json(fees(user).toString());
        }
        return error(400, "402204", "The request " + request.method + " " + request.path + " is not supported.");
    }

    private static JSONObject userRecord(JSONObject user) throws JSONException {
        String[] names = user.optString("full_name").split(" ", 2);
        // The status is always ACTIVE in this stub, whereas Alma reports the user's own status,
        // which can be INACTIVE.
        return new JSONObject()
                .put("primary_id", user.optString("primary_id"))
                .put("first_name", names[0])
                .put("last_name", names.length > 1 ? names[1] : "")
                .put("full_name", user.optString("full_name"))
                .put("expiry_date", user.optString("expiry_date"))
                .put("status", new JSONObject().put("value", "ACTIVE").put("desc", "Active"))
                .put("user_identifier", new JSONArray().put(new JSONObject()
                        .put("id_type", new JSONObject().put("value", "BARCODE").put("desc", "Barcode"))
                        .put("value", user.optString("barcode"))
                        .put("status", "ACTIVE")));
    }

    private static JSONObject loans(JSONObject user) throws JSONException {
        List<JSONObject> sorted = list(user.optJSONArray("loans"));
        // order_by=loan_date&direction=DESC: the latest loan first
        sorted.sort(Comparator.comparingInt((JSONObject l) -> l.optInt("out")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject loan : sorted) {
            out.put(loanRecord(user, loan));
        }
        return new JSONObject().put("item_loan", out).put("total_record_count", out.length());
    }

    private static JSONObject loanRecord(JSONObject user, JSONObject loan) throws JSONException {
        JSONObject record = record(loan.optString("mms"));
        // Every loan is reported as ACTIVE in a Stacks location here, whereas Alma gives the
        // item's real location and loan status.
        return new JSONObject()
                .put("loan_id", loan.optString("id"))
                .put("user_id", user.optString("primary_id"))
                .put("item_barcode", "B" + loan.optString("id"))
                .put("mms_id", loan.optString("mms"))
                .put("title", record.optString("title"))
                .put("author", record.optString("author"))
                .put("call_number", record.optString("call"))
                .put("library", library(holdingLibrary(loan.optString("mms"))))
                .put("location_code", new JSONObject().put("value", "STACKS").put("name", "Stacks"))
                .put("loan_status", "ACTIVE")
                .put("loan_date", time(loan.optInt("out")))
                .put("due_date", time(loan.optInt("due")))
                .put("renewable", loan.optInt("renewals") < loan.optInt("limit"));
    }

    private static StubServer.Response renew(JSONObject user, String loanId) throws JSONException {
        JSONObject loan = find(user.optJSONArray("loans"), "id", loanId);
        if (loan == null) {
            return error(400, "401822", "Loan " + loanId + " not found for this user.");
        }
        if (loan.optInt("renewals") >= loan.optInt("limit")) {
            return error(400, "401823", "Loan cannot be renewed: the renewal limit has been reached.");
        }
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject other = users.optJSONObject(i);
            if (other != user && find(other.optJSONArray("requests"), "mms", loan.optString("mms")) != null) {
                return error(400, "401823", "Loan cannot be renewed: the item is requested by another patron.");
            }
        }
        loan.put("renewals", loan.optInt("renewals") + 1);
        loan.put("due", data.optInt("loanDays", 28));
        return StubServer.Response.json(loanRecord(user, loan).toString());
    }

    private static JSONObject requests(JSONObject user, String status, String type) throws JSONException {
        JSONArray out = new JSONArray();
        // Only the active status yields requests in this stub; any other status value gives an
        // empty list, whereas Alma also lists requests that are no longer active, such as history
        // requests.
        if ("active".equalsIgnoreCase(status) && (type == null || "HOLD".equals(type))) {
            JSONArray requests = user.optJSONArray("requests");
            for (int i = 0; i < requests.length(); i++) {
                JSONObject r = requests.optJSONObject(i);
                // The request date is always a week before today here, whereas Alma gives the date
                // the request was actually placed.
                JSONObject request = new JSONObject()
                        .put("request_id", r.optString("id"))
                        .put("request_type", "HOLD")
                        .put("mms_id", r.optString("mms"))
                        .put("title", record(r.optString("mms")).optString("title"))
                        .put("pickup_location", library(r.optString("pickup")).optString("desc"))
                        .put("pickup_location_type", "LIBRARY")
                        .put("pickup_location_library", r.optString("pickup"))
                        .put("request_status", r.optString("status"))
                        .put("place_in_queue", r.optInt("queue"))
                        .put("request_date", day(-7));
                if (r.has("expires")) {
                    request.put("expiry_date", day(r.optInt("expires")));
                }
                out.put(request);
            }
        }
        return new JSONObject().put("user_request", out).put("total_record_count", out.length());
    }

    private static StubServer.Response createHold(JSONObject user, String mmsId, String body) throws JSONException {
        JSONObject asked;
        try {
            asked = new JSONObject(body);
        } catch (JSONException e) {
            return error(400, "60224", "The request body is not valid JSON.");
        }
        if (mmsId == null || record(mmsId).length() == 0) {
            return error(400, "401129", "No items can fulfill the submitted request.");
        }
        if (!"HOLD".equals(asked.optString("request_type"))) {
            return error(400, "401664", "Request type is not supported.");
        }
        String pickup = asked.optString("pickup_location_library");
        if (find(data.optJSONArray("libraries"), "code", pickup) == null) {
            return error(400, "401664", "Pickup location " + pickup + " is not valid.");
        }
        JSONArray requests = user.optJSONArray("requests");
        if (find(requests, "mms", mmsId) != null) {
            return error(400, "401136", "Failed to save the request: Patron has active request for selected item.");
        }
        JSONObject r = new JSONObject().put("id", "R" + nextRequestId++).put("mms", mmsId).put("pickup", pickup)
                .put("status", "NOT_STARTED").put("queue", 1);
        requests.put(r);
        return StubServer.Response.json(new JSONObject()
                .put("request_id", r.getString("id"))
                .put("request_type", "HOLD")
                .put("mms_id", mmsId)
                .put("title", record(mmsId).optString("title"))
                .put("pickup_location_library", pickup)
                .put("request_status", "NOT_STARTED")
                .put("place_in_queue", 1).toString());
    }

    private static StubServer.Response cancel(JSONObject user, String requestId) {
        JSONArray requests = user.optJSONArray("requests");
        for (int i = 0; i < requests.length(); i++) {
            if (requests.optJSONObject(i).optString("id").equals(requestId)) {
                requests.remove(i);
                return new StubServer.Response(204, null, null);
            }
        }
        return error(400, "401890", "Request " + requestId + " not found.");
    }

    private static JSONObject fees(JSONObject user) throws JSONException {
        JSONArray out = new JSONArray();
        double sum = 0;
        JSONArray fees = user.optJSONArray("fees");
        for (int i = 0; i < fees.length(); i++) {
            JSONObject f = fees.optJSONObject(i);
            // The original amount is always the current balance and the currency is always USD in
            // this stub, whereas in Alma the original amount stays as charged while payments lower
            // the balance.
            JSONObject fee = new JSONObject()
                    .put("id", f.optString("id"))
                    .put("type", new JSONObject().put("value", f.optString("type")).put("desc", f.optString("typeDesc")))
                    .put("status", new JSONObject().put("value", "ACTIVE").put("desc", "Active"))
                    .put("balance", f.optDouble("balance"))
                    .put("original_amount", f.optDouble("balance"))
                    .put("creation_time", time(f.optInt("created")))
                    .put("owner", library(f.optString("owner")));
            if (f.has("mms")) {
                fee.put("title", record(f.optString("mms")).optString("title"));
            }
            sum += f.optDouble("balance");
            out.put(fee);
        }
        return new JSONObject().put("fee", out).put("total_record_count", out.length()).put("total_sum", sum)
                .put("currency", "USD");
    }

    // ---- search API ----

    private static synchronized StubServer.Response search(StubServer.Request request) throws JSONException {
        if (!("apikey " + data.getJSONObject("keys").getString("primo")).equals(request.header("Authorization"))) {
            return searchError(401, "INVALID_API_KEY", "Invalid API Key");
        }
        if (!data.getString("institution").equals(request.param("inst"))) {
            return searchError(400, "INVALID_INST", "Institution code is not valid.");
        }
        if (!data.getString("vid").equals(request.param("vid")) || !data.getString("scope").equals(request.param("scope"))) {
            return searchError(400, "INVALID_VIEW", "The view or the search scope is not valid.");
        }
        String q = request.param("q");
        if (q == null) {
            return searchError(400, "MISSING_QUERY", "The q parameter is missing.");
        }
        // q = field,contains,words[;field,contains,words][;facet_NAME,exact,value]...
        List<JSONObject> hits = new ArrayList<>();
        JSONArray records = data.optJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            if (matches(records.optJSONObject(i), q)) {
                hits.add(records.optJSONObject(i));
            }
        }
        String sort = request.param("sort");
        if ("stitle".equals(sort)) {
            hits.sort(Comparator.comparing((JSONObject r) -> r.optString("title").replaceFirst("^The ", "")));
        } else if ("scdate".equals(sort)) {
            hits.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("year")).reversed());
        } else if ("scdate2".equals(sort)) {
            hits.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("year")));
        } else if ("screator".equals(sort)) {
            hits.sort(Comparator.comparing((JSONObject r) -> r.optString("author")));
        }
        int limit = intParam(request, "limit", 10);
        int offset = intParam(request, "offset", 0);
        JSONArray docs = new JSONArray();
        for (int i = offset; i < Math.min(hits.size(), offset + limit); i++) {
            docs.put(doc(hits.get(i)));
        }
        JSONObject info = new JSONObject().put("total", hits.size())
                .put("first", docs.length() == 0 ? 0 : offset + 1)
                .put("last", offset + docs.length());
        return StubServer.Response.json(new JSONObject().put("info", info).put("docs", docs)
                .put("facets", new JSONArray().put(facet("rtype", hits, "type")).put(facet("creator", hits, "author")))
                .toString());
    }

    private static boolean matches(JSONObject record, String q) {
        for (String clause : q.split(";")) {
            String[] part = clause.split(",", 3);
            if (part.length < 3) {
                continue;
            }
            if (part[0].startsWith("facet_")) {
                String field = part[0].equals("facet_rtype") ? "type" : part[0].equals("facet_creator") ? "author" : null;
                if (field == null || !record.optString(field).equals(part[2])) {
                    return false;
                }
                continue;
            }
            String text;
            switch (part[0]) {
                case "title": text = record.optString("title"); break;
                case "creator": text = record.optString("author"); break;
                case "sub": case "abstract": text = record.optString("summary"); break;
                case "isbn": case "issn": text = record.optString("isbn"); break;
                default: text = record.optString("title") + " " + record.optString("author") + " "
                        + record.optString("isbn") + " " + record.optString("summary");
            }
            // Words joined by OR (upper case): the clause holds when one alternative has all its words in the text.
            boolean any = false;
            for (String words : part[2].trim().split("\\s+OR\\s+")) {
                boolean all = !words.isEmpty();
                for (String word : words.toLowerCase(Locale.ROOT).split("\\s+")) {
                    all &= text.toLowerCase(Locale.ROOT).contains(word);
                }
                any |= all;
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** One result as the search API's brief display has it. */
    private static JSONObject doc(JSONObject r) throws JSONException {
        // Every result has the same publisher and a one-line format in this stub, whereas the real
        // search takes these from each record.
        JSONObject doc = new JSONObject()
                .put("@TYPE", "PNX")
                .put("title", r.optString("title"))
                .put("au", new JSONArray().put(r.optString("author")))
                .put("publisher", new JSONArray().put("Harbour Light Press"))
                .put("date", String.valueOf(r.optInt("year")))
                .put("format", r.optString("type").equals("videos") ? "1 videodisc" : "1 volume")
                .put("addsrcrecordid", r.optString("mms"))
                .put("sourcerecordid", r.optString("mms"))
                .put("isbn", new JSONArray().put(r.optString("isbn")))
                .put("enrichment", new JSONObject().put("virtualBrowseObject",
                        new JSONObject().put("callNumber", r.optString("call"))));
        if (r.has("summary")) {
            doc.put("description", new JSONArray().put(r.optString("summary")));
        }
        return doc;
    }

    private static JSONObject facet(String name, List<JSONObject> hits, String field) throws JSONException {
        java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
        for (JSONObject r : hits) {
            counts.merge(r.optString(field), 1, Integer::sum);
        }
        JSONArray values = new JSONArray();
        for (java.util.Map.Entry<String, Integer> e : counts.entrySet()) {
            values.put(new JSONObject().put("value", e.getKey()).put("count", e.getValue()));
        }
        return new JSONObject().put("name", name).put("values", values);
    }

    // ---- data helpers ----

    private static JSONObject record(String mmsId) {
        JSONObject record = find(data.optJSONArray("records"), "mms", mmsId);
        return record == null ? new JSONObject() : record;
    }

    /** The library of a title's copy: the first half of the records at the Main Library, the rest at East. */
    private static String holdingLibrary(String mmsId) {
        return mmsId.compareTo("9910000017") <= 0 ? "MAIN" : "EAST";
    }

    private static JSONObject library(String code) throws JSONException {
        JSONObject library = find(data.optJSONArray("libraries"), "code", code);
        return new JSONObject().put("value", code).put("desc", library == null ? code : library.optString("name"));
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optString(key).equals(value)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private static Calendar calendar(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    /** A date as the users API writes it: 2026-08-03Z. */
    private static String day(int daysFromToday) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar(daysFromToday).getTime()) + "Z";
    }

    /** A time as the users API writes it, in UTC: 2026-08-03T12:00:00Z. */
    private static String time(int daysFromToday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar(daysFromToday).getTime());
    }

    private static int intParam(StubServer.Request request, String name, int fallback) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static StubServer.Response error(int status, String code, String message) {
        try {
            return StubServer.Response.json(status, new JSONObject().put("errorsExist", true)
                    .put("errorList", new JSONObject().put("error", new JSONArray().put(new JSONObject()
                            .put("errorCode", code).put("errorMessage", message))))
                    .put("result", JSONObject.NULL).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static StubServer.Response searchError(int status, String code, String message) {
        try {
            return StubServer.Response.json(status, new JSONObject().put("errorCode", code)
                    .put("errorMessage", message).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
