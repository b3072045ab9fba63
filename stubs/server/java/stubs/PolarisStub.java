/*
 * Stand-in for a Polaris PAPI server (the "polaris" ILS back end): the public patron, bib, search and hold-request
 * services the app calls, under {base}/polaris/PAPIService/REST/public/v1/1033/100/1. It works on the patrons,
 * titles, copies, items out, holds, fees and reading history of stubs/server/data/polaris.json.
 * Every request must be signed as PAPI signs it: "Authorization: PWS <access id>:<Base64 HMAC-SHA1>" over
 * method + full URL + the Polarisdate header + the patron's password (patron calls) or nothing (public calls),
 * with the access id and key of the data file; a wrong id, key or password, or a Polarisdate that isn't an HTTP date,
 * is refused with 401.
 * Renewals move the due date and stop at the item's renewal limit or when another patron holds the title;
 * a cancelled hold is removed (a hold in transit can't be cancelled); a hold on a title with volumes answers
 * with a conditional prompt (StatusType 3) that the reply request settles; a new hold is added to the patron.
 * Dates in the data are days from today. reset() reloads the data (tests call it).
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all state in the JSON tree that reset() loads and changes it in place, so renewals,
 * cancellations and new holds show in later calls and in patron() until the next reset.
 */
public class PolarisStub {

    static final String PREFIX = "/polaris/PAPIService/REST/public/v1/1033/100/1";

    private static StubServer server;
    private static JSONObject data;
    /** RequestGUID -> the hold request waiting for the patron's answer */
    private static final Map<String, JSONObject> pending = new HashMap<>();
    private static int nextHoldId = 7501;
    /** Requests refused for their signature since the last reset, for tests to read. */
    private static int refused;

    static void install(StubServer stubServer) {
        server = stubServer;
        reset();
        stubServer.handle("/polaris/", PolarisStub::handle);
    }

    /** Reloads the data file and forgets pending hold requests. */
    public static synchronized void reset() {
        try {
            data = new JSONObject(StubServer.readData("polaris.json"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        pending.clear();
        nextHoldId = 7501;
        refused = 0;
    }

    /** The patron record of a card number (with its items out, holds ...), for tests to read. */
    public static synchronized JSONObject patron(String barcode) {
        return find(data.optJSONArray("patrons"), "barcode", barcode);
    }

    /** How many requests were refused for a bad signature since the last reset. */
    public static synchronized int refusedCount() {
        return refused;
    }

    private static synchronized StubServer.Response handle(StubServer.Request request) throws Exception {
        if (!request.path.startsWith(PREFIX + "/")) {
            return error(404, -1, "Unknown service.");
        }
        String path = request.path.substring(PREFIX.length());
        String[] parts = path.substring(1).split("/");
        JSONObject patron = parts[0].equals("patron") && parts.length > 1 ? patronOf(parts[1]) : null;
        if (!signedCorrectly(request, patron == null ? "" : patron.optString("pin"))) {
            refused++;
            return error(401, -3000, "Unauthorized: invalid signature or password.");
        }
        if (parts[0].equals("patron")) {
            if (patron == null) {
                return error(404, -3001, "Patron not found.");
            }
            if (parts.length == 2 && request.method.equals("GET")) {
                return patronValidate(patron);
            }
            // Only the third path segment picks the service, and the fourth gives the item or hold
            // id; any later segments and query parameters such as the wsid and userid of PAPI's
            // cancel call are not checked.
            switch (parts[2]) {
                case "itemsout":
                    return request.method.equals("PUT") ? renew(patron, parts[3], request.body) : itemsOut(patron);
                case "holdrequests":
                    return request.method.equals("PUT") ? cancelHolds(patron, parts[3]) : holds(patron);
                case "account":
                    return fees(patron);
                case "readinghistory":
                    return readingHistory(patron, intParam(request, "rowsperpage", 30), intParam(request, "Page", 1));
            }
        } else if (parts[0].equals("bib") && parts.length == 3 && parts[2].equals("holdings")) {
            return holdings(parts[1]);
        } else if (parts[0].equals("search")) {
            return search(request);
        } else if (parts[0].equals("holdrequest")) {
            return parts.length == 1 ? createHold(request.body) : replyHold(parts[1], request.body);
        }
        return error(404, -1, "Unknown service.");
    }

    /** Checks "PWS id:hash" against the access id and key, over method + URL + Polarisdate + password. */
    private static boolean signedCorrectly(StubServer.Request request, String password) throws Exception {
        String authorization = request.header("Authorization");
        String date = request.header("Polarisdate");
        String prefix = "PWS " + data.optString("accessId") + ":";
        if (authorization == null || date == null || !authorization.startsWith(prefix)) {
            return false;
        }
        try {
            // The Polarisdate is an HTTP date, with English day and month names.
            ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME);
        } catch (DateTimeParseException e) {
            return false;
        }
        String query = request.query.isEmpty() ? "" : "?" + rawQuery(request);
        String message = request.method + server.getBaseUrl() + request.path + query + date + password;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(data.optString("accessKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        return expected.equals(authorization.substring(prefix.length()));
    }

    /** The query string as it was sent (the server keeps it decoded). */
    private static String rawQuery(StubServer.Request request) {
        synchronized (server.log) {
            for (int i = server.log.size() - 1; i >= 0; i--) {
                String line = server.log.get(i);
                if (line.startsWith(request.method + " " + request.path + "?")) {
                    return line.substring(line.indexOf('?') + 1);
                }
            }
        }
        return "";
    }

    // ---- patron ----

    private static JSONObject patronOf(String barcodeOrId) {
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            JSONObject p = patrons.optJSONObject(i);
            // A patron path accepts the internal patron id as well as the card number, where
            // PAPI's public patron services take the barcode.
            if (p.optString("barcode").equals(barcodeOrId) || p.optString("id").equals(barcodeOrId)) {
                return p;
            }
        }
        return null;
    }

    private static StubServer.Response patronValidate(JSONObject patron) throws JSONException {
        return StubServer.Response.json(new JSONObject()
                .put("PAPIErrorCode", 0).put("ErrorMessage", "")
                .put("ValidPatron", true)
                .put("PatronID", patron.optInt("id"))
                .put("Barcode", patron.optString("barcode"))
                .put("NameFirst", patron.optString("first"))
                .put("NameLast", patron.optString("last"))
                .put("AssignedBranchID", patron.optInt("branch"))
                .put("AssignedBranchName", branchName(patron.optInt("branch")))
                .put("ExpirationDate", msDate(patron.optInt("expires"))).toString());
    }

    private static StubServer.Response itemsOut(JSONObject patron) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray out = patron.optJSONArray("out");
        for (int i = 0; i < out.length(); i++) {
            JSONArray o = out.optJSONArray(i);
            String itemId = o.optString(0);
            JSONObject title = titleOfItem(itemId);
            int branch = branchOfItem(itemId);
            rows.put(new JSONObject()
                    .put("ItemID", Integer.parseInt(itemId))
                    .put("Barcode", "3" + itemId)
                    .put("BibID", Integer.parseInt(title.optString("id")))
                    .put("FormatID", title.optString("tom").equals("dvd") ? 33 : 1)
                    .put("FormatDescription", title.optString("tom").equals("dvd") ? "DVD" : "Book")
                    .put("Title", title.optString("t"))
                    .put("CallNumber", title.optString("call"))
                    .put("CheckOutDate", msDate(o.optInt(1)))
                    .put("DueDate", msDate(o.optInt(2)))
                    .put("RenewalCount", o.optInt(3))
                    .put("RenewalLimit", o.optInt(4))
                    .put("AssignedBranchID", branch)
                    .put("AssignedBranchName", branchName(branch))
                    .put("LoaningBranchID", branch)
                    .put("LoaningBranchName", branchName(branch)));
        }
        return StubServer.Response.json(new JSONObject().put("PAPIErrorCode", rows.length())
                .put("ErrorMessage", "").put("PatronItemsOutGetRows", rows).toString());
    }

    private static StubServer.Response holds(JSONObject patron) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray holds = patron.optJSONArray("holds");
        for (int i = 0; i < holds.length(); i++) {
            JSONArray h = holds.optJSONArray(i);
            rows.put(new JSONObject()
                    .put("HoldRequestID", h.optInt(0))
                    .put("Title", title(h.optString(1)).optString("t"))
                    .put("StatusID", h.optInt(2))
                    .put("StatusDescription", statusName(h.optInt(2)))
                    .put("PickupBranchName", branchName(h.optInt(3)))
                    .put("QueuePosition", h.optInt(4))
                    .put("PickupByDate", h.optInt(2) == 6 ? msDate(h.optInt(5)) : JSONObject.NULL));
        }
        return StubServer.Response.json(new JSONObject().put("PAPIErrorCode", rows.length())
                .put("ErrorMessage", "").put("PatronHoldRequestsGetRows", rows).toString());
    }

    private static StubServer.Response fees(JSONObject patron) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONArray fees = patron.optJSONArray("fees");
        for (int i = 0; i < fees.length(); i++) {
            JSONArray f = fees.optJSONArray(i);
            rows.put(new JSONObject()
                    .put("TransactionDate", msDate(f.optInt(0)))
                    .put("BranchName", branchName(patron.optInt("branch")))
                    .put("FeeDescription", f.optString(1))
                    .put("Title", title(f.optString(2)).optString("t"))
                    .put("TransactionAmount", f.optDouble(3))
                    .put("OutstandingAmount", f.optDouble(3)));
        }
        return StubServer.Response.json(new JSONObject().put("PAPIErrorCode", rows.length())
                .put("ErrorMessage", "").put("PatronAccountGetRows", rows).toString());
    }

    /** A page of the history (newest first); Page 0 or less: every row. PAPIErrorCode = rows returned. */
    private static StubServer.Response readingHistory(JSONObject patron, int perPage, int page) throws JSONException {
        List<JSONArray> history = new ArrayList<>();
        for (int i = 0; i < patron.optJSONArray("history").length(); i++) {
            history.add(patron.optJSONArray("history").optJSONArray(i));
        }
        history.sort(Comparator.comparingInt((JSONArray h) -> h.optInt(1)).reversed());
        int from = page <= 0 ? 0 : Math.min(history.size(), (page - 1) * perPage);
        int to = page <= 0 ? history.size() : Math.min(history.size(), from + perPage);
        JSONArray rows = new JSONArray();
        for (JSONArray h : history.subList(from, to)) {
            JSONObject title = title(h.optString(0));
            rows.put(new JSONObject()
                    .put("BibID", Integer.parseInt(title.optString("id")))
                    .put("FormatDescription", formatName(title.optString("tom")))
                    .put("Title", title.optString("t"))
                    .put("Author", title.optString("a"))
                    .put("CheckOutDate", msDate(h.optInt(1)))
                    .put("LoaningBranchName", branchName(patron.optInt("branch"))));
        }
        return StubServer.Response.json(new JSONObject().put("PAPIErrorCode", rows.length())
                .put("ErrorMessage", "").put("PatronReadingHistoryGetRows", rows).toString());
    }

    /** Renews one item, or every item when the id is 0. */
    private static StubServer.Response renew(JSONObject patron, String itemId, String body) throws JSONException {
        // Only the Action element of the body is read; the logon branch, user and workstation
        // fields that PAPI's renew body carries are ignored.
        if (!body.contains("<Action>renew</Action>")) {
            return xmlError("ItemsOutActionResult", -1, "Unknown action.");
        }
        StringBuilder blocks = new StringBuilder();
        StringBuilder dueDates = new StringBuilder();
        JSONArray out = patron.optJSONArray("out");
        boolean found = false;
        for (int i = 0; i < out.length(); i++) {
            JSONArray o = out.optJSONArray(i);
            if (!itemId.equals("0") && !o.optString(0).equals(itemId)) {
                continue;
            }
            found = true;
            String refusal = null;
            String code = null;
            if (o.optInt(3) >= o.optInt(4)) {
                code = "16384";
                refusal = "Renewal limit reached.";
            } else if (heldByAnother(patron, titleOfItem(o.optString(0)).optString("id"))) {
                code = "16386";
                refusal = "Another patron has requested this item.";
            }
            if (refusal != null) {
                blocks.append("<ItemRenewBlockRow><PolarisErrorCode>").append(code).append("</PolarisErrorCode>")
                        .append("<ErrorDesc>").append(refusal).append("</ErrorDesc>")
                        .append("<ErrorAllowOverride>false</ErrorAllowOverride>")
                        .append("<ItemRecordID>").append(o.optString(0)).append("</ItemRecordID></ItemRenewBlockRow>");
            } else {
                o.put(3, o.optInt(3) + 1);
                o.put(2, data.optInt("loanDays", 21));
                dueDates.append("<ItemRenewDueDateRow><ItemRecordID>").append(o.optString(0))
                        .append("</ItemRecordID><DueDate>").append(isoDate(o.optInt(2)))
                        .append("</DueDate></ItemRenewDueDateRow>");
            }
        }
        if (!found) {
            return xmlError("ItemsOutActionResult", -2, "Item not checked out to this patron.");
        }
        String xml = "<ItemsOutActionResult><PAPIErrorCode>0</PAPIErrorCode><ErrorMessage/><ItemRenewResult>"
                + (blocks.length() > 0 ? "<BlockRows>" + blocks + "</BlockRows>" : "")
                + (dueDates.length() > 0 ? "<DueDateRows>" + dueDates + "</DueDateRows>" : "")
                + "</ItemRenewResult></ItemsOutActionResult>";
        return StubServer.Response.text(200, "text/xml", xml);
    }

    private static boolean heldByAnother(JSONObject patron, String titleId) {
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            JSONObject other = patrons.optJSONObject(i);
            JSONArray holds = other.optJSONArray("holds");
            for (int j = 0; other != patron && j < holds.length(); j++) {
                if (holds.optJSONArray(j).optString(1).equals(titleId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Cancels one hold, or every hold when the id is 0; a hold in transit (status 5) can't be cancelled. */
    private static StubServer.Response cancelHolds(JSONObject patron, String holdId) {
        JSONArray holds = patron.optJSONArray("holds");
        StringBuilder rows = new StringBuilder();
        int errorCode = holdId.equals("0") ? 0 : -4000;
        for (int i = holds.length() - 1; i >= 0; i--) {
            JSONArray h = holds.optJSONArray(i);
            if (!holdId.equals("0") && !h.optString(0).equals(holdId)) {
                continue;
            }
            boolean cancellable = h.optInt(2) != 5;
            if (cancellable) {
                holds.remove(i);
                if (!holdId.equals("0")) {
                    errorCode = 0;
                }
            } else if (!holdId.equals("0")) {
                errorCode = -4001;
            }
            rows.insert(0, "<HoldRequestCancelRow><HoldRequestID>" + h.optString(0) + "</HoldRequestID><ReturnCode>"
                    + (cancellable ? 0 : -1) + "</ReturnCode><ErrorMessage>"
                    + (cancellable ? "" : "A hold in transit can't be cancelled.") + "</ErrorMessage></HoldRequestCancelRow>");
        }
        String xml = "<HoldRequestCancelResult><PAPIErrorCode>" + errorCode + "</PAPIErrorCode><ErrorMessage/>"
                + "<HoldRequestCancelRows>" + rows + "</HoldRequestCancelRows></HoldRequestCancelResult>";
        return StubServer.Response.text(200, "text/xml", xml);
    }

    // ---- catalog ----

    private static StubServer.Response holdings(String bibId) throws JSONException {
        JSONObject title = title(bibId);
        if (title == null) {
            return error(404, -5000, "Bibliographic record not found.");
        }
        JSONArray rows = new JSONArray();
        JSONArray copies = title.optJSONArray("copies");
        for (int i = 0; i < copies.length(); i++) {
            JSONArray c = copies.optJSONArray(i);
            JSONArray loan = loanOf(c.optString(0));
            rows.put(new JSONObject()
                    .put("LocationID", c.optInt(1))
                    .put("LocationName", branchName(c.optInt(1)))
                    .put("CollectionName", formatName(title.optString("tom")))
                    .put("Barcode", "3" + c.optString(0))
                    .put("CallNumber", title.optString("call"))
                    .put("VolumeNumber", c.optString(2))
                    .put("CircStatus", loan == null ? "Checked In" : "Out")
                    .put("MaterialType", formatName(title.optString("tom")))
                    .put("DueDate", loan == null ? JSONObject.NULL : (Object) msDate(loan.optInt(2))));
        }
        return StubServer.Response.json(new JSONObject().put("PAPIErrorCode", rows.length())
                .put("ErrorMessage", "").put("BibHoldingsGetRows", rows).toString());
    }

    /**
     * Boolean search: q is "IDX=words AND IDX=words OR ..." (AND binds closer than OR); KW, TI, AU, SU, GENRE,
     * PUB, ISBN, ISSN, CN indexes and TOM (type of material, * for any). Sorted by sort=, paged by page/bibsperpage.
     */
    private static StubServer.Response search(StubServer.Request request) throws JSONException {
        String q = request.param("q") == null ? "" : request.param("q");
        List<JSONObject> hits = new ArrayList<>();
        JSONArray titles = data.optJSONArray("titles");
        for (int i = 0; i < titles.length(); i++) {
            JSONObject t = titles.optJSONObject(i);
            for (String alternative : q.split(" OR ")) {
                boolean all = !alternative.trim().isEmpty();
                for (String clause : alternative.split(" AND ")) {
                    all &= matches(t, clause.trim());
                }
                if (all) {
                    hits.add(t);
                    break;
                }
            }
        }
        String sort = request.param("sort") == null ? "MP" : request.param("sort");
        if (sort.equals("TI") || sort.equals("TIAU")) {
            hits.sort(Comparator.comparing((JSONObject t) -> t.optString("t").replaceFirst("^The ", "")));
        } else if (sort.equals("AU")) {
            hits.sort(Comparator.comparing((JSONObject t) -> t.optString("a")));
        } else if (sort.equals("PD")) {
            hits.sort(Comparator.comparing((JSONObject t) -> t.optString("year")).reversed());
        } else if (sort.equals("CALL")) {
            hits.sort(Comparator.comparing((JSONObject t) -> t.optString("call")));
        }
        int perPage = intParam(request, "bibsperpage", 30);
        int page = Math.max(1, intParam(request, "page", 1));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(hits.size(), page * perPage); i++) {
            JSONObject t = hits.get(i);
            rows.put(new JSONObject()
                    .put("Position", i + 1)
                    .put("ControlNumber", Integer.parseInt(t.optString("id")))
                    .put("Title", t.optString("t"))
                    .put("Author", t.optString("a"))
                    .put("ISBN", t.optString("isbn"))
                    .put("PrimaryTypeOfMaterial", typeCode(t.optString("tom")))
                    .put("CallNumber", t.optString("call"))
                    .put("PublicationDate", t.optString("year"))
                    .put("Publisher", "Harbor Lane Press")
                    .put("Summary", t.optString("sum"))
                    .put("OCLC", JSONObject.NULL).put("UPC", JSONObject.NULL).put("WebLink", ""));
        }
        return StubServer.Response.json(new JSONObject().put("PAPIErrorCode", rows.length()).put("ErrorMessage", "")
                .put("TotalRecordsFound", hits.size()).put("BibSearchRows", rows).toString());
    }

    private static boolean matches(JSONObject t, String clause) {
        int eq = clause.indexOf('=');
        if (eq < 0) {
            return false;
        }
        String index = clause.substring(0, eq).toUpperCase(Locale.ROOT);
        String term = clause.substring(eq + 1).trim().toLowerCase(Locale.ROOT);
        String text;
        switch (index) {
            case "TOM": return term.equals("*") || term.equals(t.optString("tom"));
            case "ISBN": return term.equals(t.optString("isbn"));
            case "CN": return term.equals(t.optString("id"));
            case "TI": text = t.optString("t"); break;
            case "AU": text = t.optString("a"); break;
            case "SU": case "GENRE": text = t.optString("sum"); break;
            case "PUB": text = "Harbor Lane Press"; break;
            case "KW": text = t.optString("t") + " " + t.optString("a") + " " + t.optString("sum"); break;
            default: return false;
        }
        text = text.toLowerCase(Locale.ROOT);
        for (String word : term.split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return !term.isEmpty();
    }

    // ---- hold requests ----

    private static StubServer.Response createHold(String body) throws JSONException {
        // Only PatronID, BibID, VolumeNumber and PickupOrgID are read from the body; the
        // workstation, user and requesting-branch fields of PAPI's hold request are ignored.
        JSONObject patron = patronOfId(tag(body, "PatronID"));
        JSONObject title = title(tag(body, "BibID"));
        String volume = tag(body, "VolumeNumber");
        int pickup = parseInt(tag(body, "PickupOrgID"));
        if (patron == null) {
            return holdAnswer(1, 0, "Patron not found.", null);
        }
        if (title == null) {
            return holdAnswer(1, 0, "Bibliographic record not found.", null);
        }
        if (branchName(pickup).isEmpty()) {
            return holdAnswer(1, 0, "Invalid pickup branch.", null);
        }
        JSONArray holds = patron.optJSONArray("holds");
        for (int i = 0; i < holds.length(); i++) {
            if (holds.optJSONArray(i).optString(1).equals(title.optString("id"))) {
                return holdAnswer(1, 0, "The patron already has a hold on this title.", null);
            }
        }
        JSONObject request = new JSONObject().put("patron", patron.optString("barcode"))
                .put("title", title.optString("id")).put("pickup", pickup).put("volume", volume)
                .put("group", UUID.randomUUID().toString().substring(0, 8))
                .put("txn", UUID.randomUUID().toString().substring(0, 8)).put("state", 7);
        if (hasVolumes(title)) {
            if (volume == null || volume.isEmpty()) {
                return holdAnswer(1, 0, "This title is in several volumes: choose a volume.", null);
            }
            String guid = UUID.randomUUID().toString();
            pending.put(guid, request);
            return holdAnswer(3, 7, "This title is in several volumes. The hold is for " + volume
                    + " only. Do you want to place it?", guid);
        }
        return placeHold(request);
    }

    private static StubServer.Response replyHold(String guid, String body) throws JSONException {
        JSONObject request = pending.get(guid);
        if (request == null) {
            return holdAnswer(1, 0, "Unknown hold request.", null);
        }
        if (!request.optString("group").equals(tag(body, "TxnGroupQualifier"))
                || !request.optString("txn").equals(tag(body, "TxnQualifier"))
                || !request.optString("state").equals(tag(body, "State"))) {
            return holdAnswer(1, 0, "The reply does not match the hold request.", null);
        }
        pending.remove(guid);
        if (!"1".equals(tag(body, "Answer"))) {
            return holdAnswer(2, 0, "Hold request not placed.", null);
        }
        return placeHold(request);
    }

    private static StubServer.Response placeHold(JSONObject request) throws JSONException {
        JSONObject patron = patron(request.optString("patron"));
        int queue = 1;
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            JSONArray holds = patrons.optJSONObject(i).optJSONArray("holds");
            for (int j = 0; j < holds.length(); j++) {
                if (holds.optJSONArray(j).optString(1).equals(request.optString("title"))) {
                    queue++;
                }
            }
        }
        patron.optJSONArray("holds").put(new JSONArray().put(nextHoldId++).put(request.optString("title"))
                .put(3).put(request.optInt("pickup")).put(queue).put(0).put(request.optString("volume")));
        return holdAnswer(2, 1, "Hold request has been placed.", null);
    }

    private static StubServer.Response holdAnswer(int type, int value, String message, String guid) {
        JSONObject request = guid == null ? null : pending.get(guid);
        String xml = "<HoldRequestResult><PAPIErrorCode>" + (type == 1 ? -1 : 0) + "</PAPIErrorCode>"
                + "<ErrorMessage/><StatusType>" + type + "</StatusType><StatusValue>" + value + "</StatusValue>"
                + "<Message>" + message + "</Message>"
                + (request == null ? "" : "<RequestGUID>" + guid + "</RequestGUID><TxnGroupQualifier>"
                + request.optString("group") + "</TxnGroupQualifier><TxnQualifier>" + request.optString("txn")
                + "</TxnQualifier>")
                + "</HoldRequestResult>";
        return StubServer.Response.text(200, "text/xml", xml);
    }

    // ---- data helpers ----

    private static JSONObject patronOfId(String id) {
        return find(data.optJSONArray("patrons"), "id", id);
    }

    private static JSONObject title(String id) {
        return find(data.optJSONArray("titles"), "id", id);
    }

    private static boolean hasVolumes(JSONObject title) {
        JSONArray copies = title.optJSONArray("copies");
        for (int i = 0; i < copies.length(); i++) {
            if (!copies.optJSONArray(i).optString(2).isEmpty()) {
                return true;
            }
        }
        return false;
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

    private static int branchOfItem(String itemId) {
        JSONArray copies = titleOfItem(itemId).optJSONArray("copies");
        for (int j = 0; copies != null && j < copies.length(); j++) {
            if (copies.optJSONArray(j).optString(0).equals(itemId)) {
                return copies.optJSONArray(j).optInt(1);
            }
        }
        return 0;
    }

    /** The loan row of an item, whoever has it out, or null. */
    private static JSONArray loanOf(String itemId) {
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            JSONArray out = patrons.optJSONObject(i).optJSONArray("out");
            for (int j = 0; j < out.length(); j++) {
                if (out.optJSONArray(j).optString(0).equals(itemId)) {
                    return out.optJSONArray(j);
                }
            }
        }
        return null;
    }

    private static String branchName(int id) {
        JSONObject branch = find(data.optJSONArray("branches"), "id", String.valueOf(id));
        return branch == null ? "" : branch.optString("name");
    }

    private static String statusName(int status) {
        switch (status) {
            case 3: return "Active";
            case 4: return "Pending";
            case 5: return "Shipped";
            case 6: return "Held";
            default: return "Inactive";
        }
    }

    private static String formatName(String tom) {
        switch (tom) {
            case "dvd": return "DVD";
            case "abk": return "Audio Book";
            default: return "Book";
        }
    }

    /** PAPI's PrimaryTypeOfMaterial number of a TOM code. */
    private static int typeCode(String tom) {
        switch (tom) {
            case "dvd": return 33;
            case "abk": return 37;
            case "mcd": return 35;
            case "lpt": return 27;
            default: return 1;
        }
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optString(key).equals(value)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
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

    /** A day as PAPI writes dates in JSON: /Date(1767225600000-0700)/. */
    private static String msDate(int daysFromToday) {
        Calendar c = day(daysFromToday);
        return "/Date(" + c.getTimeInMillis() + new java.text.SimpleDateFormat("Z", Locale.US).format(c.getTime()) + ")/";
    }

    /** A day as PAPI writes dates in XML: 2026-08-03T12:00:00. */
    private static String isoDate(int daysFromToday) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(day(daysFromToday).getTime());
    }

    private static int intParam(StubServer.Request request, String name, int fallback) {
        return request.param(name) == null ? fallback : parseInt(request.param(name));
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static StubServer.Response error(int status, int code, String message) {
        try {
            return StubServer.Response.json(status, new JSONObject().put("PAPIErrorCode", code)
                    .put("ErrorMessage", message).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static StubServer.Response xmlError(String root, int code, String message) {
        return StubServer.Response.text(200, "text/xml", "<" + root + "><PAPIErrorCode>" + code + "</PAPIErrorCode>"
                + "<ErrorMessage>" + message + "</ErrorMessage></" + root + ">");
    }
}
