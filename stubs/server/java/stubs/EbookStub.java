/*
 * Stand-in for the e-book lending service (the "overdrive" ebookProvider: app/request2 requests, parsed by
 * app/catalog), under {base}/ebook. It answers the calls the app makes, in the shapes the app parses:
 *   POST /oauth/token         Basic client, grant_type=client_credentials      -> library token
 *   POST /oauth/patrontoken   Basic client, grant_type=password&username=&password=&scope=websiteid:W authorizationname:A
 *                                                                              -> patron token
 *   GET  /discovery/v1/libraries/{libraryId}                                    -> collectionToken, formats
 *   GET  /discovery/v1/collections/{collectionToken}/products?q=|identifier=&sort=&formats=&availability=&limit=&offset=
 *   GET  /discovery/v1/collections/{collectionToken}/products/{id}/metadata | /availability
 *   GET|POST /circulation/v1/patrons/me/checkouts, GET|DELETE .../checkouts/{id},
 *   GET  .../checkouts/{id}/formats/{format}/downloadlink?errorpageurl=&odreadauthurl=&successurl=&streamingauthurl=
 *   GET|POST /circulation/v1/patrons/me/holds, DELETE .../holds/{id}
 *   GET  /content/{link}      the page a download link opens (the title, read in the chosen format)
 *   GET  /sample/{id}/{format} a title's sample page
 * over the titles, patrons, checkouts and holds of data/ebook.json. The client id and secret, the patron's card and
 * PIN and the tokens are checked (discovery calls need a library token, patron calls a patron token; an expired or
 * unknown patron token is "Authorization has been denied for this request."). Copies are counted: a title has
 * copies - checkouts - copies kept for a ready hold free; a checkout takes one and is refused when none is free, a
 * return gives it back (to the first patron waiting, whose hold becomes ready), a hold joins the title's queue and
 * is refused while a copy is free. Placing a hold on a title the patron has checked out renews it (the app's renew
 * sends that call): the loan runs loanDays from today again, refused while someone waits for the title.
 * Dates in the data are days from today. reset() reloads the data (tests call it); checkOut(card, id, format)
 * lends a copy as another device would; -Dstubs.ebook.tokenSeconds=N shortens every token's lifetime.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EbookStub {

    static final String PREFIX = "/ebook";
    static final String DENIED = "Authorization has been denied for this request.";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static JSONObject data;
    private static String baseUrl;
    /** token -> card number (patron tokens) or "" (library tokens) */
    private static final Map<String, String> tokens = new HashMap<>();
    /** token -> expiry, ms */
    private static final Map<String, Long> expiries = new HashMap<>();
    /** content link id -> {card, id, format} */
    private static final Map<String, String[]> links = new HashMap<>();
    /** card, title id, format, expiry ms, checkout ms */
    private static final List<Checkout> checkouts = new ArrayList<>();
    /** in queue order per title; ready = a copy is kept for the patron until expires */
    private static final List<Hold> holds = new ArrayList<>();

    static final class Checkout {
        String card;
        String id;
        String format;
        long since;
        long expires;
    }

    static final class Hold {
        String card;
        String id;
        long placed;
        long readyUntil;
    }

    static void install(StubServer server) {
        baseUrl = server.getBaseUrl();
        reset();
        server.handle(PREFIX + "/", EbookStub::handle);
    }

    /**
     * Reloads the data file (titles, checkouts, holds) and forgets the content links. Tokens stay valid, as the
     * service's would: the app keeps its library token across tests in one JVM.
     */
    public static synchronized void reset() {
        try {
            data = new JSONObject(StubServer.readData("ebook.json"));
            long now = System.currentTimeMillis();
            checkouts.clear();
            JSONArray out = data.getJSONArray("checkouts");
            for (int i = 0; i < out.length(); i++) {
                JSONObject o = out.getJSONObject(i);
                Checkout c = new Checkout();
                c.card = o.getString("card");
                c.id = o.getString("id");
                c.format = o.getString("format");
                c.expires = now + o.getInt("days") * DAY;
                c.since = c.expires - data.getInt("loanDays") * DAY;
                checkouts.add(c);
            }
            holds.clear();
            JSONArray held = data.getJSONArray("holds");
            for (int i = 0; i < held.length(); i++) {
                Hold h = new Hold();
                h.card = held.getJSONObject(i).getString("card");
                h.id = held.getJSONObject(i).getString("id");
                h.placed = now - (held.length() - i) * DAY;
                holds.add(h);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        links.clear();
    }

    /** Checks a title out for a patron as another device would (tests: the last copy goes elsewhere). */
    public static synchronized void checkOut(String card, String id, String format) {
        Checkout c = new Checkout();
        c.card = card;
        c.id = id;
        c.format = format;
        c.since = System.currentTimeMillis();
        c.expires = c.since + loanDays() * DAY;
        checkouts.add(c);
    }

    /** The ids of a patron's checkouts and holds, for tests to read: "checkout:ID:FORMAT:yyyy-MM-dd", "hold:ID:N". */
    public static synchronized List<String> account(String card) {
        List<String> account = new ArrayList<>();
        for (Checkout c : checkouts) {
            if (c.card.equals(card)) {
                account.add("checkout:" + c.id + ":" + c.format + ":" + day(c.expires));
            }
        }
        for (Hold h : holds) {
            if (h.card.equals(card)) {
                account.add("hold:" + h.id + ":" + position(h));
            }
        }
        return account;
    }

    /** The id of the title with that title text. */
    public static synchronized String idOf(String title) {
        for (JSONObject t : titles()) {
            if (t.optString("title").equals(title)) {
                return t.optString("id");
            }
        }
        throw new IllegalArgumentException("no title " + title);
    }

    private static synchronized StubServer.Response handle(StubServer.Request request) throws JSONException {
        String path = request.path.substring(PREFIX.length());
        if (path.equals("/oauth/token") || path.equals("/oauth/patrontoken")) {
            return token(request, path.endsWith("patrontoken"));
        }
        if (path.startsWith("/content/")) {
            return content(path.substring("/content/".length()));
        }
        if (path.startsWith("/sample/")) {
            String[] parts = path.substring("/sample/".length()).split("/");
            JSONObject title = parts.length == 2 ? title(parts[0]) : null;
            if (title == null) {
                return StubServer.Response.text(404, "text/html", "<html><body>No such sample</body></html>");
            }
            return StubServer.Response.text(200, "text/html", "<html><body><h1>" + title.optString("title")
                    + "</h1><p>Sample (" + parts[1] + "): the first pages.</p></body></html>");
        }
        String auth = request.header("Authorization");
        String token = auth != null && auth.toLowerCase(Locale.ROOT).startsWith("bearer ") ? auth.substring(7) : null;
        Long expiry = token == null ? null : expiries.get(token);
        boolean live = expiry != null && expiry > System.currentTimeMillis();
        if (path.startsWith("/discovery/v1/")) {
            if (!live || !tokens.get(token).isEmpty()) {
                return error(401, "Unauthorized", "An access token for the library is required.");
            }
            return discovery(request, path.substring("/discovery/v1".length()));
        }
        if (path.startsWith("/circulation/v1/patrons/me/")) {
            if (!live || tokens.get(token).isEmpty()) {
                return StubServer.Response.json(401, new JSONObject().put("message", DENIED).toString());
            }
            return patron(request, tokens.get(token), path.substring("/circulation/v1/patrons/me".length()));
        }
        return error(404, "NotFound", "Unknown request " + path);
    }

    // ---- tokens ----

    private static StubServer.Response token(StubServer.Request request, boolean patron) throws JSONException {
        JSONObject client = data.getJSONObject("client");
        String basic = "Basic " + Base64.getEncoder().encodeToString(
                (client.getString("id") + ":" + client.getString("secret")).getBytes(StandardCharsets.UTF_8));
        if (!basic.equals(request.header("Authorization")) || !"POST".equals(request.method)) {
            return oauthError("invalid_client", "The client credentials are invalid.");
        }
        Map<String, List<String>> form = request.form();
        String grant = first(form, "grant_type");
        String card = "";
        if (patron) {
            JSONObject library = data.getJSONObject("library");
            String scope = first(form, "scope");
            if (!"password".equals(grant)) {
                return oauthError("unsupported_grant_type", "The grant type is not supported.");
            }
            if (scope == null || !scope.contains("websiteid:" + library.getString("websiteId"))
                    || !scope.contains("authorizationname:" + library.getString("authorizationName"))) {
                return oauthError("invalid_scope", "The website or authorization name is not known.");
            }
            JSONObject who = patronRecord(first(form, "username"));
            if (who == null || !who.getString("pin").equals(first(form, "password"))) {
                return oauthError("invalid_grant", "The card number or PIN is not correct.");
            }
            card = who.getString("card");
        } else if (!"client_credentials".equals(grant)) {
            return oauthError("unsupported_grant_type", "The grant type is not supported.");
        }
        String token = UUID.randomUUID().toString();
        int seconds = Integer.getInteger("stubs.ebook.tokenSeconds", data.getInt("tokenSeconds"));
        tokens.put(token, card);
        expiries.put(token, System.currentTimeMillis() + seconds * 1000L);
        return StubServer.Response.json(new JSONObject().put("access_token", token).put("token_type", "bearer")
                .put("expires_in", seconds).put("scope", patron ? "LIB META AVAIL SRCH PATRON" : "LIB META AVAIL SRCH")
                .toString());
    }

    private static StubServer.Response oauthError(String error, String description) throws JSONException {
        return StubServer.Response.json(400, new JSONObject().put("error", error)
                .put("error_description", description).toString());
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    // ---- discovery ----

    private static StubServer.Response discovery(StubServer.Request request, String path) throws JSONException {
        JSONObject library = data.getJSONObject("library");
        if (path.equals("/libraries/" + library.getString("id"))) {
            return StubServer.Response.json(new JSONObject().put("id", library.getString("id"))
                    .put("name", library.getString("name")).put("type", "Library")
                    .put("collectionToken", library.getString("collectionToken"))
                    .put("formats", library.getJSONArray("formats")).toString());
        }
        String collection = "/collections/" + library.getString("collectionToken") + "/products";
        if (!path.startsWith(collection)) {
            return error(404, "NotFound", "The library or collection was not found.");
        }
        String rest = path.substring(collection.length());
        if (rest.isEmpty()) {
            return search(request);
        }
        String[] parts = rest.substring(1).split("/");
        JSONObject title = title(parts[0]);
        if (title == null || parts.length != 2) {
            return error(404, "NotFound", "The requested title was not found.");
        }
        if (parts[1].equals("metadata")) {
            return StubServer.Response.json(metadata(title).toString());
        }
        if (parts[1].equals("availability")) {
            int free = free(title, null);
            return StubServer.Response.json(new JSONObject().put("id", title.getString("id"))
                    .put("available", free > 0).put("copiesOwned", title.getInt("copies"))
                    .put("copiesAvailable", Math.max(free, 0)).put("numberOfHolds", waiting(title.getString("id")))
                    .toString());
        }
        return error(404, "NotFound", "Unknown request " + parts[1]);
    }

    private static StubServer.Response search(StubServer.Request request) throws JSONException {
        String q = request.param("q");
        String identifier = request.param("identifier");
        String formats = request.param("formats");
        boolean availableOnly = "true".equals(request.param("availability"));
        int limit = intParam(request, "limit", 25);
        int offset = intParam(request, "offset", 0);
        List<JSONObject> matched = new ArrayList<>();
        for (JSONObject t : titles()) {
            if (identifier != null ? hasIdentifier(t, identifier) : matches(t, q == null ? "" : q)) {
                if ((formats == null || formats.isEmpty() || hasFormat(t, formats))
                        && (!availableOnly || free(t, null) > 0)) {
                    matched.add(t);
                }
            }
        }
        sort(matched, request.param("sort"), q == null ? "" : q);
        JSONArray products = new JSONArray();
        for (int i = offset; i < Math.min(offset + limit, matched.size()); i++) {
            products.put(product(matched.get(i)));
        }
        return StubServer.Response.json(new JSONObject().put("limit", limit).put("offset", offset)
                .put("totalItems", matched.size()).put("products", products).toString());
    }

    private static boolean matches(JSONObject t, String q) {
        String text = (t.optString("title") + " " + t.optString("subtitle") + " " + t.optString("author") + " "
                + t.optString("subjects")).toLowerCase(Locale.ROOT);
        boolean any = false;
        for (String word : q.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty()) {
                any = true;
                if (!text.contains(word)) {
                    return false;
                }
            }
        }
        return any;
    }

    /** "isbn1+or+isbn2" (the app's ISBN lookup) or one ISBN. */
    private static boolean hasIdentifier(JSONObject t, String identifier) {
        for (String isbn : identifier.split("\\+or\\+| or ")) {
            if (isbn.replace("-", "").trim().equals(t.optString("isbn"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasFormat(JSONObject t, String formats) {
        for (String f : formats.split(",")) {
            if (formatsOf(t).contains(f.trim())) {
                return true;
            }
        }
        return false;
    }

    /** field:desc|asc; relevancy puts titles with the term in the title first, then the data's order. */
    private static void sort(List<JSONObject> matched, String sort, String q) {
        String field = sort == null ? "relevancy" : sort.split(":")[0];
        int direction = sort != null && sort.endsWith(":asc") ? 1 : -1;
        String key;
        switch (field) {
            case "title": key = "title"; break;
            case "author": key = "author"; break;
            case "publisher": case "imprint": key = "publisher"; break;
            case "dateAdded": case "saleDate": key = "date"; break;
            case "availability":
                matched.sort((a, b) -> direction * (Integer.compare(free(a, null), free(b, null))));
                return;
            case "popularity":
                matched.sort((a, b) -> direction * Integer.compare(demand(a), demand(b)));
                return;
            default:
                String word = q.toLowerCase(Locale.ROOT).trim().split("\\s+")[0];
                List<JSONObject> inTitle = new ArrayList<>();
                List<JSONObject> rest = new ArrayList<>();
                for (JSONObject t : matched) {
                    (t.optString("title").toLowerCase(Locale.ROOT).contains(word) ? inTitle : rest).add(t);
                }
                matched.clear();
                matched.addAll(inTitle);
                matched.addAll(rest);
                return;
        }
        matched.sort((a, b) -> direction * a.optString(key).compareToIgnoreCase(b.optString(key)));
    }

    private static int demand(JSONObject t) {
        int n = waiting(t.optString("id"));
        for (Checkout c : checkouts) {
            if (c.id.equalsIgnoreCase(t.optString("id"))) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject product(JSONObject t) throws JSONException {
        JSONObject p = new JSONObject().put("id", t.getString("id")).put("crossRefId", t.getString("isbn"))
                .put("mediaType", t.getString("mediaType")).put("title", t.getString("title"))
                .put("subtitle", t.optString("subtitle")).put("sortTitle", t.getString("title"))
                .put("author", t.getString("author")).put("publisherName", t.getString("publisher"))
                .put("datePublished", t.getString("date") + "T00:00:00Z");
        if (t.has("cover")) {
            p.put("images", new JSONObject().put("cover300Wide",
                    new JSONObject().put("href", baseUrl + "/files/" + t.getString("cover")).put("type", "image/png")));
        }
        JSONArray formats = new JSONArray();
        for (String f : formatsOf(t)) {
            formats.put(new JSONObject().put("id", f).put("name", formatName(f))
                    .put("identifiers", new JSONArray().put(new JSONObject().put("type", "ISBN")
                            .put("value", t.getString("isbn")))));
        }
        return p.put("formats", formats);
    }

    /** The title's metadata; the first format carries the samples, as the service lists them. */
    private static JSONObject metadata(JSONObject t) throws JSONException {
        JSONArray samples = new JSONArray();
        JSONArray list = t.optJSONArray("samples");
        for (int i = 0; list != null && i < list.length(); i++) {
            samples.put(new JSONObject().put("source", "From the book").put("formatType", list.getString(i))
                    .put("url", baseUrl + PREFIX + "/sample/" + t.getString("id") + "/" + list.getString(i)));
        }
        JSONArray formats = new JSONArray();
        for (String f : formatsOf(t)) {
            JSONObject format = new JSONObject().put("id", f).put("name", formatName(f));
            if (formats.length() == 0) {
                format.put("samples", samples);
            }
            formats.put(format);
        }
        return new JSONObject().put("id", t.getString("id")).put("mediaType", t.getString("mediaType"))
                .put("title", t.getString("title")).put("subtitle", t.optString("subtitle"))
                .put("publisher", t.getString("publisher")).put("publishDate", t.getString("date"))
                .put("creators", new JSONArray().put(new JSONObject().put("role", "Author")
                        .put("name", t.getString("author"))))
                .put("subjects", new JSONArray(t.getString("subjects").split(";\\s*")))
                .put("fullDescription", t.getString("description")).put("formats", formats);
    }

    // ---- patron ----

    private static StubServer.Response patron(StubServer.Request request, String card, String path)
            throws JSONException {
        String[] parts = path.substring(1).split("/");
        if (parts[0].equals("checkouts")) {
            if (parts.length == 1 && request.method.equals("GET")) {
                JSONArray list = new JSONArray();
                for (Checkout c : checkouts) {
                    if (c.card.equals(card)) {
                        list.put(checkoutJson(c));
                    }
                }
                return StubServer.Response.json(new JSONObject().put("totalItems", list.length())
                        .put("totalCheckouts", list.length()).put("checkouts", list).toString());
            }
            if (parts.length == 1 && request.method.equals("POST")) {
                return checkout(card, new JSONObject(request.body));
            }
            Checkout c = checkoutOf(card, parts[1]);
            if (c == null) {
                return error(404, "PatronDoesntHaveTitleCheckedOut", "The patron does not have this title checked out.");
            }
            if (parts.length == 2 && request.method.equals("GET")) {
                return StubServer.Response.json(checkoutJson(c).toString());
            }
            if (parts.length == 2 && request.method.equals("DELETE")) {
                checkouts.remove(c);
                passOn(c.id);
                return new StubServer.Response(204, null, null);
            }
            if (parts.length == 5 && parts[2].equals("formats") && parts[4].equals("downloadlink")) {
                return downloadLink(request, c, parts[3]);
            }
        }
        if (parts[0].equals("holds")) {
            if (parts.length == 1 && request.method.equals("GET")) {
                JSONArray list = new JSONArray();
                for (Hold h : holds) {
                    if (h.card.equals(card)) {
                        list.put(holdJson(h));
                    }
                }
                return StubServer.Response.json(new JSONObject().put("totalItems", list.length())
                        .put("holds", list).toString());
            }
            if (parts.length == 1 && request.method.equals("POST")) {
                return hold(card, new JSONObject(request.body));
            }
            if (parts.length == 2 && request.method.equals("DELETE")) {
                Hold h = holdOf(card, parts[1]);
                if (h == null) {
                    return error(404, "PatronDoesntHaveTitleOnHold", "The patron does not have this title on hold.");
                }
                holds.remove(h);
                if (h.readyUntil > 0) {
                    passOn(h.id);
                }
                return new StubServer.Response(204, null, null);
            }
        }
        return error(404, "NotFound", "Unknown request " + path);
    }

    private static StubServer.Response checkout(String card, JSONObject body) throws JSONException {
        String id = field(body, "reserveId");
        String format = field(body, "formatType");
        JSONObject title = title(id);
        if (title == null) {
            return error(404, "TitleNotFound", "The requested title was not found.");
        }
        if (checkoutOf(card, id) != null) {
            return error(400, "TitleAlreadyCheckedOut", "The patron already has this title checked out.");
        }
        if (format != null && !format.isEmpty() && !formatsOf(title).contains(format)) {
            return error(400, "InvalidFormatType", "The title is not available in format " + format + ".");
        }
        if (free(title, card) <= 0) {
            return error(400, "NoCopiesAvailable", "No copies of this title are available.");
        }
        Hold hold = holdOf(card, id);
        if (hold != null) {
            holds.remove(hold);
        }
        Checkout c = new Checkout();
        c.card = card;
        c.id = title.getString("id");
        c.format = format == null || format.isEmpty() ? null : format;
        c.since = System.currentTimeMillis();
        c.expires = c.since + loanDays() * DAY;
        checkouts.add(c);
        return StubServer.Response.json(201, checkoutJson(c).toString());
    }

    private static StubServer.Response downloadLink(StubServer.Request request, Checkout c, String format)
            throws JSONException {
        for (String page : new String[]{"errorpageurl", "odreadauthurl", "successurl", "streamingauthurl"}) {
            if (request.param(page) == null || request.param(page).isEmpty()) {
                return error(400, "MissingParameter", "The " + page + " parameter is required.");
            }
        }
        if (!openable(c).contains(format)) {
            return error(400, "InvalidFormatType", "The checkout can't be opened in format " + format + ".");
        }
        String link = UUID.randomUUID().toString();
        links.put(link, new String[]{c.card, c.id, format, request.param("successurl")});
        return StubServer.Response.json(new JSONObject().put("links", new JSONObject().put("contentlink",
                new JSONObject().put("href", baseUrl + PREFIX + "/content/" + link).put("type", "text/html")))
                .toString());
    }

    /** The page a content link opens, while the patron still has the title checked out. */
    private static StubServer.Response content(String link) throws JSONException {
        String[] target = links.get(link);
        Checkout c = target == null ? null : checkoutOf(target[0], target[1]);
        if (c == null) {
            return StubServer.Response.text(404, "text/html", "<html><body>This link has expired.</body></html>");
        }
        return StubServer.Response.text(200, "text/html", "<html><body><h1>" + title(c.id).getString("title")
                + "</h1><p>" + formatName(target[2]) + "</p><a href=\"" + target[3] + "\">Done</a></body></html>");
    }

    /** A hold, or the renewal of the patron's own checkout (the app renews with this call). */
    private static StubServer.Response hold(String card, JSONObject body) throws JSONException {
        String id = field(body, "reserveId");
        JSONObject title = title(id);
        if (title == null) {
            return error(404, "TitleNotFound", "The requested title was not found.");
        }
        Checkout mine = checkoutOf(card, id);
        if (mine != null) {
            if (waiting(mine.id) > 0) {
                return error(400, "RenewalNotAllowed", "Other patrons are waiting for this title; it can't be renewed.");
            }
            mine.expires = System.currentTimeMillis() + loanDays() * DAY;
            return StubServer.Response.json(new JSONObject().put("reserveId", mine.id)
                    .put("holdPlacedDate", iso(System.currentTimeMillis())).put("holdListPosition", 0)
                    .put("expires", iso(mine.expires)).toString());
        }
        if (holdOf(card, id) != null) {
            return error(400, "AlreadyOnWaitList", "The patron already has a hold on this title.");
        }
        if (free(title, card) > 0) {
            return error(400, "TitleAvailableForCheckout", "A copy of this title is available; check it out instead.");
        }
        Hold h = new Hold();
        h.card = card;
        h.id = title.getString("id");
        h.placed = System.currentTimeMillis();
        holds.add(h);
        return StubServer.Response.json(201, holdJson(h).toString());
    }

    /** A copy came back (a return, a ready hold cancelled): the first patron still waiting gets it kept for them. */
    private static void passOn(String id) throws JSONException {
        JSONObject title = title(id);
        for (Hold h : holds) {
            if (h.id.equalsIgnoreCase(id) && h.readyUntil == 0 && free(title, null) > 0) {
                h.readyUntil = System.currentTimeMillis() + data.getInt("holdDays") * DAY;
            }
        }
    }

    /** Copies free for this patron: owned - checked out - kept for other patrons' ready holds. */
    private static int free(JSONObject title, String card) {
        int free = title.optInt("copies");
        for (Checkout c : checkouts) {
            if (c.id.equalsIgnoreCase(title.optString("id"))) {
                free--;
            }
        }
        for (Hold h : holds) {
            if (h.id.equalsIgnoreCase(title.optString("id")) && h.readyUntil > System.currentTimeMillis()
                    && !h.card.equals(card)) {
                free--;
            }
        }
        return free;
    }

    private static int waiting(String id) {
        int n = 0;
        for (Hold h : holds) {
            if (h.id.equalsIgnoreCase(id)) {
                n++;
            }
        }
        return n;
    }

    private static int position(Hold hold) {
        int n = 0;
        for (Hold h : holds) {
            if (h.id.equalsIgnoreCase(hold.id)) {
                n++;
                if (h == hold) {
                    return n;
                }
            }
        }
        return n;
    }

    private static JSONObject checkoutJson(Checkout c) throws JSONException {
        JSONArray formats = new JSONArray();
        for (String f : openable(c)) {
            formats.put(new JSONObject().put("reserveId", c.id).put("formatType", f));
        }
        return new JSONObject().put("reserveId", c.id.toUpperCase(Locale.ROOT)).put("expires", iso(c.expires))
                .put("checkoutDate", iso(c.since)).put("isFormatLockedIn", c.format != null)
                .put("formats", formats);
    }

    /** The format the patron chose, and the title's read-in-the-browser format (always open). */
    private static List<String> openable(Checkout c) {
        List<String> open = new ArrayList<>();
        if (c.format != null) {
            open.add(c.format);
        }
        for (String f : formatsOf(title(c.id))) {
            if ((f.equals("ebook-overdrive") || f.equals("audiobook-overdrive")) && !open.contains(f)) {
                open.add(f);
            }
        }
        return open;
    }

    private static JSONObject holdJson(Hold h) throws JSONException {
        JSONObject hold = new JSONObject().put("reserveId", h.id.toUpperCase(Locale.ROOT))
                .put("holdListPosition", position(h)).put("numberOfHolds", waiting(h.id))
                .put("holdPlacedDate", iso(h.placed));
        JSONObject actions = new JSONObject().put("cancel", new JSONObject().put("type", "DELETE"));
        if (h.readyUntil > 0) {
            hold.put("holdExpires", iso(h.readyUntil));
            actions.put("checkout", new JSONObject().put("type", "POST"));
        }
        return hold.put("actions", actions);
    }

    private static Checkout checkoutOf(String card, String id) {
        for (Checkout c : checkouts) {
            if (c.card.equals(card) && c.id.equalsIgnoreCase(id)) {
                return c;
            }
        }
        return null;
    }

    private static Hold holdOf(String card, String id) {
        for (Hold h : holds) {
            if (h.card.equals(card) && h.id.equalsIgnoreCase(id)) {
                return h;
            }
        }
        return null;
    }

    // ---- data ----

    private static List<JSONObject> titles() {
        List<JSONObject> list = new ArrayList<>();
        JSONArray titles = data.optJSONArray("titles");
        for (int i = 0; i < titles.length(); i++) {
            list.add(titles.optJSONObject(i));
        }
        return list;
    }

    private static JSONObject title(String id) {
        for (JSONObject t : titles()) {
            if (t.optString("id").equalsIgnoreCase(id)) {
                return t;
            }
        }
        return null;
    }

    private static JSONObject patronRecord(String card) {
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            if (patrons.optJSONObject(i).optString("card").equals(card)) {
                return patrons.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Here each title's formats come only from its media type, so every audiobook lists the same
     * two formats and every other title the same three. The lending service lists each title's own
     * formats, which can differ between titles of the same media type.
     */
    private static List<String> formatsOf(JSONObject t) {
        List<String> formats = new ArrayList<>();
        if (t.optString("mediaType").equals("Audiobook")) {
            formats.add("audiobook-mp3");
            formats.add("audiobook-overdrive");
        } else {
            formats.add("ebook-epub-adobe");
            formats.add("ebook-kindle");
            formats.add("ebook-overdrive");
        }
        return formats;
    }

    private static String formatName(String id) {
        JSONArray formats = data.optJSONObject("library").optJSONArray("formats");
        for (int i = 0; i < formats.length(); i++) {
            if (formats.optJSONObject(i).optString("id").equals(id)) {
                return formats.optJSONObject(i).optString("name");
            }
        }
        return id;
    }

    private static int loanDays() {
        return data.optInt("loanDays", 14);
    }

    /** {"fields":[{"name":N,"value":V}]} */
    private static String field(JSONObject body, String name) {
        JSONArray fields = body.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            if (name.equals(fields.optJSONObject(i).optString("name"))) {
                return fields.optJSONObject(i).optString("value");
            }
        }
        return null;
    }

    private static StubServer.Response error(int status, String code, String message) throws JSONException {
        return StubServer.Response.json(status, new JSONObject().put("errorCode", code).put("message", message)
                .put("token", UUID.randomUUID().toString()).toString());
    }

    private static int intParam(StubServer.Request request, String name, int fallback) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String iso(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    private static String day(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }
}
