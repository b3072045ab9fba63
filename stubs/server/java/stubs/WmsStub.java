/*
 * Stand-in for the services of a WMS library (the "wms" ILS back end), under {base}/wms: the patron's sign-in page
 * (authn/authorize: a form that redirects to the app's redirect URL with the access token and the patron's principal
 * in the fragment), the client-credentials token service (authn/oauth2/accessToken), the NCIP circulation service
 * (ncip/circ-patron: LookupUser for loans, requests and charges, a page at a time; RenewItem; the RenewAllItem
 * extension; CancelRequestItem; RequestItem), the SRU availability service (circ/availability/sru/service) and the
 * OpenSearch catalogue search (webservices/catalog/search/opensearch, an Atom feed). It works on the patrons, loans,
 * requests, charges and records of stubs/server/data/wms.json.
 * The token service and NCIP check the key's HMAC signature as the service defines its base string (key, timestamp,
 * nonce, an empty body hash, method, the fixed host, port and path, then the sorted query parameters, one a line):
 * a wrong key or signature, an old timestamp or a used nonce is refused with 401; NCIP also checks that the
 * principal in the header is the user the message names. Availability wants a live token from the token service,
 * search the key. Renewals move the due date and stop at the loan's renewal limit or when another patron has a
 * request on the record; a cancelled request is removed; a new request is added (refused for a record the patron
 * already requested or an unknown pickup branch). Dates in the data are days from today. reset() reloads the data
 * (tests call it); rotateSecret(s) changes the key's secret, so the app's signatures no longer match;
 * refusedSignatures() counts the calls refused for their signature.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every request under the prefix goes through the synchronized handle, and reset, rotateSecret,
 * refusedSignatures and patron lock the same class, so the loaded data, the secret, the issued
 * tokens, the used nonces and the request counter are shared static state that only one call
 * changes at a time. install has to run first: it keeps the server that redirect and feed URLs are
 * built from, and it loads the data through reset. Replies are built as strings, and every NCIP
 * fragment is wrapped by message, which declares the ns1 and ns2 prefixes the fragments use. The
 * token from the sign-in redirect is never put in tokens, so only tokens from the token service
 * are accepted by availability.
 */
public class WmsStub {

    static final String PREFIX = "/wms";
    static final String NCIP = "http://www.niso.org/2008/ncip";
    static final String EXT = "http://www.alritec.org/ncip/extensions";
    static final String SCHEMES = "http://www.niso.org/ncip/v1_0/";

    private static StubServer server;
    private static JSONObject data;
    private static String secret;
    /** access token -> expiry time, ms */
    private static final Map<String, Long> tokens = new HashMap<>();
    private static final Set<String> usedNonces = new HashSet<>();
    private static int nextRequestId = 89001;
    private static int refused;

    static void install(StubServer stubServer) {
        server = stubServer;
        reset();
        stubServer.handle(PREFIX + "/", WmsStub::handle);
    }

    /**
     * Reloads the data file, forgets used nonces and restores the key's secret. Access tokens already issued stay
     * good until they expire, as the app keeps its token until then.
     */
    public static synchronized void reset() {
        try {
            data = new JSONObject(StubServer.readData("wms.json"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        secret = data.optString("secret");
        usedNonces.clear();
        nextRequestId = 89001;
        refused = 0;
    }

    /** The key gets a new secret: signatures made with the old one are refused. */
    public static synchronized void rotateSecret(String newSecret) {
        secret = newSecret;
    }

    /** Signed calls refused since the last reset. */
    public static synchronized int refusedSignatures() {
        return refused;
    }

    /** The patron record (loans, requests, charges) of a card number, for tests to read. */
    public static synchronized JSONObject patron(String username) {
        return find(data.optJSONArray("patrons"), "username", username);
    }

    /** The redirect URL the sign-in page sends patrons back to (the app's, from the payload). */
    static String redirectUrl() {
        return server.template("{base}" + PREFIX + "/app-return");
    }

    private static synchronized StubServer.Response handle(StubServer.Request request) throws Exception {
        String path = request.path.substring(PREFIX.length());
        switch (path) {
            case "/authn/authorize":
                return "POST".equals(request.method) ? signIn(request) : signInPage(request.query, null);
            case "/authn/oauth2/accessToken":
                return accessToken(request);
            case "/ncip/circ-patron":
                return ncip(request);
            case "/circ/availability/sru/service":
                return availability(request);
            case "/webservices/catalog/search/opensearch":
                return search(request);
        }
        return StubServer.Response.text(404, "text/plain", "not found");
    }

    // ---- the patron's sign-in page ----

    private static final String[] SIGN_IN_FIELDS = {"client_id", "authenticatingInstitutionId",
            "contextInstitutionId", "redirect_uri", "response_type", "scope"};

    /** The form, with the request's parameters carried in hidden fields; an error line after a failed attempt. */
    private static StubServer.Response signInPage(Map<String, List<String>> params, String error) {
        String problem = checkClient(params);
        if (problem != null) {
            return StubServer.Response.text(400, "text/html",
                    "<html><body><h1>Sign-in error</h1><p>" + problem + "</p></body></html>");
        }
        StringBuilder page = new StringBuilder("<html><head><title>Library sign-in</title></head><body>"
                + "<h1>Sign in to your library account</h1>");
        if (error != null) {
            page.append("<p class=\"error\">").append(error).append("</p>");
        }
        page.append("<form method=\"post\" action=\"").append(PREFIX).append("/authn/authorize\">");
        for (String name : SIGN_IN_FIELDS) {
            page.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                    .append(html(first(params, name))).append("\">");
        }
        page.append("<label>Card number <input type=\"text\" name=\"username\"></label>")
                .append("<label>Password <input type=\"password\" name=\"password\"></label>")
                .append("<button type=\"submit\">Sign in</button></form></body></html>");
        return StubServer.Response.text(200, "text/html", page.toString());
    }

    /** The client, its institution and redirect URL must be the registered ones, for an implicit-grant token. */
    private static String checkClient(Map<String, List<String>> params) {
        if (!data.optString("wskey").equals(first(params, "client_id"))) {
            return "Unknown client.";
        }
        if (!data.optString("registryId").equals(first(params, "authenticatingInstitutionId"))
                || !data.optString("registryId").equals(first(params, "contextInstitutionId"))) {
            return "Unknown institution.";
        }
        if (!redirectUrl().equals(first(params, "redirect_uri"))) {
            return "The redirect URL is not registered for this client.";
        }
        if (!"token".equals(first(params, "response_type"))) {
            return "Unsupported response type.";
        }
        return null;
    }

    private static StubServer.Response signIn(StubServer.Request request) throws JSONException {
        Map<String, List<String>> form = request.form();
        if (checkClient(form) != null) {
            return signInPage(form, null);
        }
        JSONObject patron = patron(first(form, "username"));
        if (patron == null || !patron.optString("password").equals(first(form, "password"))) {
            return signInPage(form, "The card number or password is not correct.");
        }
        String token = "tk_" + UUID.randomUUID().toString().replace("-", "");
        String location = first(form, "redirect_uri") + "#access_token=" + token
                + "&token_type=bearer&expires_in=1199"
                + "&principalID=" + patron.optString("principalID")
                + "&principalIDNS=" + principalNamespace()
                + "&context_institution_id=" + data.optString("registryId");
        return new StubServer.Response(302, null, null).header("Location", location);
    }

    private static String principalNamespace() {
        return "urn:alritec:platform:" + data.optString("registryId");
    }

    // ---- the key's HMAC signature ----

    private static final Pattern HEADER_VALUE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** The header's values, or null when the signature doesn't hold. query: the call's query parameters. */
    private static Map<String, String> checkSignature(StubServer.Request request, Map<String, List<String>> query)
            throws Exception {
        String header = request.header("Authorization");
        if (header == null || !header.startsWith("http://www.alritec.org/wskey/v2/hmac/v1 ")) {
            return refuse();
        }
        Map<String, String> values = new HashMap<>();
        Matcher m = HEADER_VALUE.matcher(header);
        while (m.find()) {
            values.put(m.group(1), m.group(2));
        }
        String timestamp = values.get("timestamp");
        String nonce = values.get("nonce");
        if (!data.optString("wskey").equals(values.get("clientId")) || timestamp == null || nonce == null
                || Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(timestamp)) > 300
                || !usedNonces.add(nonce)) {
            return refuse();
        }
        StringBuilder base = new StringBuilder();
        base.append(values.get("clientId")).append('\n').append(timestamp).append('\n').append(nonce).append("\n\n")
                .append(request.method).append('\n').append("www.oclc.org\n443\n/wskey\n");
        List<String> params = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : query.entrySet()) {
            for (String value : e.getValue()) {
                params.add(e.getKey() + "=" + encode(value));
            }
        }
        params.sort((a, b) -> {
            int c = String.CASE_INSENSITIVE_ORDER.compare(a, b);
            return c != 0 ? c : a.compareTo(b);
        });
        for (String param : params) {
            base.append(param).append('\n');
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.toString().getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(values.get("signature"))) {
            return refuse();
        }
        return values;
    }

    private static Map<String, String> refuse() {
        refused++;
        return null;
    }

    private static StubServer.Response unauthorized() {
        return StubServer.Response.json(401, "{\"code\":401,\"message\":\"WSKey signature is not valid\"}");
    }

    // ---- token service ----

    private static StubServer.Response accessToken(StubServer.Request request) throws Exception {
        if (!"POST".equals(request.method) || checkSignature(request, request.query) == null) {
            return unauthorized();
        }
        if (!"client_credentials".equals(request.param("grant_type"))
                || !data.optString("registryId").equals(request.param("authenticatingInstitutionId"))
                || !data.optString("registryId").equals(request.param("contextInstitutionId"))
                || request.param("scope") == null || !request.param("scope").contains("WMS_Availability")) {
            return StubServer.Response.json(400, "{\"error\":\"invalid_request\"}");
        }
        long expires = System.currentTimeMillis() + data.optInt("tokenMinutes", 20) * 60000L;
        String token = "tk_" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, expires);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return StubServer.Response.json(new JSONObject().put("access_token", token).put("token_type", "bearer")
                .put("expires_in", data.optInt("tokenMinutes", 20) * 60)
                .put("expires_at", utc.format(new java.util.Date(expires))).toString());
    }

    // ---- NCIP ----

    private static StubServer.Response ncip(StubServer.Request request) throws Exception {
        Map<String, String> auth = "POST".equals(request.method) ? checkSignature(request, request.query) : null;
        if (auth == null) {
            return unauthorized();
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(request.body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Element message = firstChild(root);
        if (message != null && "Ext".equals(message.getLocalName())) {
            message = firstChild(message);
        }
        String type = message == null ? "" : message.getLocalName();
        JSONObject patron = find(data.optJSONArray("patrons"), "principalID", auth.get("principalID"));
        if (patron == null || !principalNamespace().equals(auth.get("principalIDNS"))
                || !auth.get("principalID").equals(text(message, "UserIdentifierValue"))) {
            return xml(type + "Response", problem("User Authentication Failed", "The principal may not act for this user."));
        }
        switch (type) {
            case "LookupUser":
                return lookupUser(patron, message);
            case "RenewItem":
                return xml("RenewItemResponse", renew(patron, text(message, "ItemIdentifierValue")));
            case "RenewAllItem":
                return renewAll(patron);
            case "CancelRequestItem":
                return cancel(patron, text(message, "RequestIdentifierValue"));
            case "RequestItem":
                return requestItem(patron, text(message, "BibliographicRecordIdentifier"), text(message, "PickupLocation"));
        }
        return xml("Response", problem("Unsupported Service", type));
    }

    private static StubServer.Response lookupUser(JSONObject patron, Element message) {
        int start = Math.max(1, intValue(text(message, "StartElement"), 1));
        int count = intValue(text(message, "MaximumCount"), 30);
        StringBuilder out = new StringBuilder(userId(patron));
        if (child(message, "LoanedItemsDesired") != null) {
            JSONArray loans = patron.optJSONArray("loans");
            out.append("<ns1:LoanedItemsCount>").append(status("On Loan"))
                    .append("<ns1:LoanedItemCountValue>").append(loans.length()).append("</ns1:LoanedItemCountValue>")
                    .append("</ns1:LoanedItemsCount>");
            for (int i = start - 1; i < Math.min(loans.length(), start - 1 + count); i++) {
                JSONObject loan = loans.optJSONObject(i);
                out.append("<ns1:LoanedItem>").append(itemId(loan.optString("item")))
                        .append("<ns1:DateDue>").append(date(loan.optInt("due"))).append("</ns1:DateDue>")
                        .append("<ns1:Ext><ns2:DateCheckedOut>").append(date(loan.optInt("out"))).append("</ns2:DateCheckedOut>")
                        .append("<ns2:RenewalCount>").append(loan.optInt("renewals")).append("</ns2:RenewalCount>")
                        .append(description(recordOfItem(loan.optString("item")), ""))
                        .append("</ns1:Ext></ns1:LoanedItem>");
            }
        }
        if (child(message, "RequestedItemsDesired") != null) {
            JSONArray requests = patron.optJSONArray("requests");
            int ready = 0;
            for (int i = 0; i < requests.length(); i++) {
                ready += requests.optJSONObject(i).optInt("queue") == 0 ? 1 : 0;
            }
            // Every request of the patron is counted as received, the ones waiting for pickup once more.
            out.append(requestCount("Recently Received", requests.length()))
                    .append(requestCount("Available For Pickup", ready));
            for (int i = start - 1; i < Math.min(requests.length(), start - 1 + count); i++) {
                JSONObject r = requests.optJSONObject(i);
                JSONObject record = record(r.optString("record"));
                out.append("<ns1:RequestedItem><ns1:RequestId><ns1:AgencyId>").append(data.optString("registryId"))
                        .append("</ns1:AgencyId><ns1:RequestIdentifierValue>").append(r.optString("id"))
                        .append("</ns1:RequestIdentifierValue></ns1:RequestId>")
                        .append("<ns1:RequestType").append(scheme("imp1/schemes/requesttype/requesttype.scm"))
                        .append(">Hold</ns1:RequestType><ns1:RequestStatusType>")
                        .append(r.optInt("queue") == 0 ? "Available For Pickup" : "In Process")
                        .append("</ns1:RequestStatusType>")
                        .append("<ns1:DatePlaced>").append(date(r.optInt("placed"))).append("</ns1:DatePlaced>")
                        .append("<ns1:PickupLocation>").append(r.optString("pickup")).append("</ns1:PickupLocation>")
                        .append("<ns1:HoldQueuePosition>").append(r.optInt("queue")).append("</ns1:HoldQueuePosition>")
                        .append("<ns1:Title>").append(html(record.optString("title"))).append("</ns1:Title>")
                        .append("<ns1:Ext>").append(description(record, "<ns2:NeedBeforeDate>"
                                + date(r.optInt("needBefore")) + "</ns2:NeedBeforeDate>"))
                        .append("</ns1:Ext></ns1:RequestedItem>");
            }
        }
        if (child(message, "UserFiscalAccountDesired") != null) {
            JSONArray charges = patron.optJSONArray("charges");
            for (int i = start - 1; i < Math.min(charges.length(), start - 1 + count); i++) {
                JSONObject c = charges.optJSONObject(i);
                out.append("<ns1:UserFiscalAccount><ns1:AccountBalance>")
                        .append("<ns1:CurrencyCode").append(scheme("schemes/currencycode/currencycode.scm"))
                        .append(">USD</ns1:CurrencyCode><ns1:MonetaryValue>").append(c.optInt("amount"))
                        .append("</ns1:MonetaryValue></ns1:AccountBalance><ns1:AccountDetails><ns1:AccrualDate>")
                        .append(date(c.optInt("accrued"))).append("</ns1:AccrualDate>")
                        .append("<ns1:FiscalTransactionInformation><ns1:FiscalActionType>Assess</ns1:FiscalActionType>")
                        .append("<ns1:FiscalTransactionType")
                        .append(scheme("schemes/fiscaltransactiontype/fiscaltransactiontype.scm")).append(">")
                        .append(html(c.optString("type"))).append("</ns1:FiscalTransactionType>")
                        .append("<ns1:ItemDetails><ns1:BibliographicDescription><ns1:Title>")
                        .append(html(c.optString("title")))
                        .append("</ns1:Title></ns1:BibliographicDescription></ns1:ItemDetails>")
                        .append("</ns1:FiscalTransactionInformation></ns1:AccountDetails></ns1:UserFiscalAccount>");
            }
            out.append("<ns1:Ext><ns2:UserFiscalAccountSummary><ns2:ChargesCount>").append(charges.length())
                    .append("</ns2:ChargesCount></ns2:UserFiscalAccountSummary></ns1:Ext>");
        }
        return xml("LookupUserResponse", out.toString());
    }

    /** The inside of a RenewItemResponse (or of one RenewInformation): the new due date, or the problem. */
    private static String renew(JSONObject patron, String itemId) {
        JSONObject loan = find(patron.optJSONArray("loans"), "item", itemId);
        if (loan == null) {
            return problem("Item Not Checked Out", "The item is not on loan to this user.");
        }
        if (loan.optInt("renewals") >= loan.optInt("limit")) {
            return itemId(itemId) + problem("Maximum Renewals Exceeded", "MAXIMUM_RENEWALS_EXCEEDED");
        }
        String recordId = recordOfItem(itemId).optString("id");
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            JSONObject other = patrons.optJSONObject(i);
            if (other != patron && find(other.optJSONArray("requests"), "record", recordId) != null) {
                return itemId(itemId) + problem("Renewal Not Allowed",
                        "RENEWAL_NOT_ALLOWED_ITEM_HAS_OUTSTANDING_REQUESTS");
            }
        }
        try {
            loan.put("renewals", loan.optInt("renewals") + 1);
            loan.put("due", data.optInt("loanDays", 28));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return itemId(itemId) + "<ns1:DateDue>" + date(loan.optInt("due")) + "</ns1:DateDue>";
    }

    private static StubServer.Response renewAll(JSONObject patron) {
        StringBuilder out = new StringBuilder("<ns2:RenewAllItemResponse>");
        JSONArray loans = patron.optJSONArray("loans");
        for (int i = 0; i < loans.length(); i++) {
            out.append("<ns2:RenewInformation>").append(renew(patron, loans.optJSONObject(i).optString("item")))
                    .append("</ns2:RenewInformation>");
        }
        out.append("</ns2:RenewAllItemResponse>");
        return message("<ns1:Ext>" + out + "</ns1:Ext>");
    }

    private static StubServer.Response cancel(JSONObject patron, String requestId) {
        JSONArray requests = patron.optJSONArray("requests");
        for (int i = 0; i < requests.length(); i++) {
            if (requests.optJSONObject(i).optString("id").equals(requestId)) {
                requests.remove(i);
                return xml("CancelRequestItemResponse", userId(patron) + requestId(requestId));
            }
        }
        return xml("CancelRequestItemResponse", problem("Unknown Request", "No request " + requestId + " for this user."));
    }

    private static StubServer.Response requestItem(JSONObject patron, String recordId, String pickup) throws JSONException {
        JSONObject record = recordId == null ? null : record(recordId);
        if (record == null) {
            return xml("RequestItemResponse", problem("Unknown Item", "No record " + recordId + "."));
        }
        if (pickup == null || find(data.optJSONArray("branches"), "id", pickup) == null) {
            return xml("RequestItemResponse", problem("Unknown Pickup Location", String.valueOf(pickup)));
        }
        JSONArray requests = patron.optJSONArray("requests");
        if (find(requests, "record", recordId) != null) {
            return xml("RequestItemResponse", problem("Duplicate Request", "The user already has a request on this record."));
        }
        int queue = 1;
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            queue += find(patrons.optJSONObject(i).optJSONArray("requests"), "record", recordId) != null ? 1 : 0;
        }
        String id = String.valueOf(nextRequestId++);
        requests.put(new JSONObject().put("id", id).put("record", recordId).put("pickup", pickup).put("queue", queue)
                .put("placed", 0).put("needBefore", 180));
        return xml("RequestItemResponse", userId(patron) + requestId(id)
                + "<ns1:Ext><ns2:HoldQueuePosition>" + queue + "</ns2:HoldQueuePosition></ns1:Ext>");
    }

    private static String userId(JSONObject patron) {
        return "<ns1:UserId><ns1:AgencyId>" + data.optString("registryId") + "</ns1:AgencyId><ns1:UserIdentifierValue>"
                + patron.optString("principalID") + "</ns1:UserIdentifierValue></ns1:UserId>";
    }

    private static String itemId(String itemId) {
        return "<ns1:ItemId><ns1:AgencyId>" + data.optString("registryId") + "</ns1:AgencyId><ns1:ItemIdentifierValue>"
                + itemId + "</ns1:ItemIdentifierValue></ns1:ItemId>";
    }

    private static String requestId(String id) {
        return "<ns1:RequestId><ns1:AgencyId>" + data.optString("registryId") + "</ns1:AgencyId><ns1:RequestIdentifierValue>"
                + id + "</ns1:RequestIdentifierValue></ns1:RequestId>";
    }

    private static String status(String status) {
        return "<ns1:CirculationStatus" + scheme("imp1/schemes/circulationstatus/circulationstatus.scm") + ">"
                + status + "</ns1:CirculationStatus>";
    }

    /** The Scheme attribute of a value from one of the standard's schemes. */
    private static String scheme(String path) {
        return " ns1:Scheme=\"" + SCHEMES + path + "\"";
    }

    private static String requestCount(String status, int count) {
        return "<ns1:RequestedItemsCount>" + status(status) + "<ns1:RequestedItemCountValue>" + count
                + "</ns1:RequestedItemCountValue></ns1:RequestedItemsCount>";
    }

    private static String description(JSONObject record, String extra) {
        return "<ns1:BibliographicDescription><ns1:Author>" + html(record.optString("author")) + "</ns1:Author>"
                + "<ns1:Title>" + html(record.optString("title")) + "</ns1:Title>" + extra
                + "</ns1:BibliographicDescription>";
    }

    private static String problem(String type, String detail) {
        return "<ns1:Problem><ns1:ProblemType" + scheme("schemes/processingerrortype/generalprocessingerror.scm")
                + ">" + type + "</ns1:ProblemType><ns1:ProblemDetail>" + html(detail) + "</ns1:ProblemDetail></ns1:Problem>";
    }

    private static StubServer.Response xml(String element, String inside) {
        return message("<ns1:" + element + ">" + inside + "</ns1:" + element + ">");
    }

    private static StubServer.Response message(String inside) {
        return StubServer.Response.text(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ns1:NCIPMessage xmlns:ns1=\"" + NCIP + "\" xmlns:ns2=\"" + EXT + "\""
                + " ns1:version=\"http://www.niso.org/schemas/ncip/v2_01/ncip_v2_01.xsd\">"
                + inside + "</ns1:NCIPMessage>");
    }

    // ---- availability (SRU) ----

    private static StubServer.Response availability(StubServer.Request request) {
        String auth = request.header("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        Long expires = tokens.get(token);
        if (expires == null || expires < System.currentTimeMillis()) {
            return StubServer.Response.json(401, "{\"code\":401,\"message\":\"The access token is missing or has expired\"}");
        }
        String query = request.param("query");
        JSONObject record = query == null || !query.startsWith("no:") ? null : record(query.substring(3));
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<searchRetrieveResponse xmlns=\"http://www.loc.gov/zing/srw/\"><version>1.1</version>");
        if (record == null || !data.optString("registryId").equals(request.param("x-registryId"))) {
            out.append("<numberOfRecords>0</numberOfRecords>");
        } else {
            out.append("<numberOfRecords>1</numberOfRecords><records><record>")
                    .append("<recordSchema>info:srw/schema/5/opacxml</recordSchema><recordPacking>xml</recordPacking>")
                    .append("<recordData><opacRecord><bibliographicRecord><title>").append(html(record.optString("title")))
                    .append("</title></bibliographicRecord><holdings>");
            JSONArray copies = record.optJSONArray("copies");
            for (int i = 0; i < copies.length(); i++) {
                String itemId = copies.optJSONArray(i).optString(0);
                JSONObject branch = find(data.optJSONArray("branches"), "id", copies.optJSONArray(i).optString(1));
                boolean out1 = loanOfItem(itemId) != null;
                out.append("<holding><typeOfRecord>x</typeOfRecord><format>").append(record.optString("format"))
                        .append("</format><localLocation>").append(html(branch.optString("name")))
                        .append("</localLocation><shelvingLocation>").append(html(branch.optString("shelf")))
                        .append("</shelvingLocation><callNumber>").append(callNumber(record)).append("</callNumber>")
                        .append("<circulations><circulation><availableNow value=\"").append(out1 ? 0 : 1)
                        .append("\"/><itemId>").append(itemId).append("</itemId></circulation></circulations></holding>");
            }
            out.append("</holdings></opacRecord></recordData><recordPosition>1</recordPosition></record></records>");
        }
        out.append("</searchRetrieveResponse>");
        return StubServer.Response.text(200, "application/xml", out.toString());
    }

    private static String callNumber(JSONObject record) {
        String author = record.optString("author");
        return ("DVD".equals(record.optString("format")) ? "DVD " : "FIC ")
                + author.substring(0, Math.min(3, author.length())).toUpperCase(Locale.ROOT);
    }

    // ---- search (OpenSearch) ----

    private static final Pattern INDEX_CLAUSE = Pattern.compile("(srw\\.\\w+)\\s+(all|=)\\s+(.*)");

    private static StubServer.Response search(StubServer.Request request) throws JSONException {
        if (!data.optString("wskey").equals(request.param("wskey"))) {
            return StubServer.Response.text(403, "text/plain", "Invalid or missing wskey");
        }
        String q = request.param("q") == null ? "" : request.param("q").trim();
        String index = null;
        Matcher m = INDEX_CLAUSE.matcher(q);
        List<String> anyOf = new ArrayList<>();
        if (m.matches()) {
            index = m.group(1);
            // Everything after the first index and relation is taken as quoted alternatives split
            // on or. Words such as and or not, or a second index, therefore become words the
            // record's text must contain, where a CQL search service would parse them as
            // operators.
            for (String part : m.group(3).split("\"\\s+or\\s+\"")) {
                anyOf.add(part.replace("\"", "").trim());
            }
        } else {
            anyOf.add(q);
        }
        List<JSONObject> hits = new ArrayList<>();
        JSONArray records = data.optJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.optJSONObject(i);
            String text;
            switch (index == null ? "srw.kw" : index) {
                case "srw.ti": text = r.optString("title"); break;
                case "srw.au": text = r.optString("author"); break;
                case "srw.su": text = r.optString("summary"); break;
                case "srw.bn": text = r.optString("isbn") + " " + isbn10(r.optString("isbn")); break;
                default: text = r.optString("title") + " " + r.optString("author") + " " + r.optString("summary")
                        + " " + r.optString("isbn");
            }
            for (String terms : anyOf) {
                if (matches(text.toLowerCase(Locale.ROOT), terms.toLowerCase(Locale.ROOT))) {
                    hits.add(r);
                    break;
                }
            }
        }
        int start = Math.max(1, intValue(request.param("start"), 1));
        int count = intValue(request.param("count"), 30);
        StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:oclcterms=\"http://purl.org/alritec/terms/\">"
                + "<title>Catalogue search: " + html(q) + "</title>"
                + "<id>" + html(server.template("{base}") + request.path) + "</id>"
                + "<opensearch:totalResults>" + hits.size() + "</opensearch:totalResults>"
                + "<opensearch:startIndex>" + start + "</opensearch:startIndex>"
                + "<opensearch:itemsPerPage>" + count + "</opensearch:itemsPerPage>");
        for (int i = start - 1; i < Math.min(hits.size(), start - 1 + count); i++) {
            JSONObject r = hits.get(i);
            feed.append("<entry><author><name>").append(html(r.optString("author"))).append("</name></author>")
                    .append("<title>").append(html(r.optString("title"))).append("</title>")
                    .append("<id>").append(server.template("{base}")).append(PREFIX).append("/record/")
                    .append(r.optString("id")).append("</id>")
                    .append("<summary>").append(html(r.optString("summary"))).append("</summary>")
                    .append("<dc:identifier xsi:type=\"dcterms:URI\">urn:ISBN:").append(r.optString("isbn"))
                    .append("</dc:identifier><dc:identifier xsi:type=\"dcterms:URI\">urn:ISBN:")
                    .append(isbn10(r.optString("isbn"))).append("</dc:identifier>")
                    .append("<oclcterms:recordIdentifier>").append(r.optString("id"))
                    .append("</oclcterms:recordIdentifier>")
                    .append("</entry>");
        }
        feed.append("</feed>");
        return StubServer.Response.text(200, "application/atom+xml", feed.toString());
    }

    /** Every word of the terms is in the text. */
    private static boolean matches(String text, String terms) {
        boolean any = false;
        for (String word : terms.split("\\s+")) {
            if (!word.isEmpty()) {
                if (!text.contains(word)) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    /** The ten-digit form of a 978 ISBN. */
    private static String isbn10(String isbn13) {
        String body = isbn13.substring(3, 12);
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += (10 - i) * (body.charAt(i) - '0');
        }
        int check = (11 - sum % 11) % 11;
        return body + (check == 10 ? "X" : String.valueOf(check));
    }

    // ---- data helpers ----

    private static JSONObject record(String id) {
        return find(data.optJSONArray("records"), "id", id);
    }

    private static JSONObject recordOfItem(String itemId) {
        JSONArray records = data.optJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            JSONArray copies = records.optJSONObject(i).optJSONArray("copies");
            for (int j = 0; j < copies.length(); j++) {
                if (copies.optJSONArray(j).optString(0).equals(itemId)) {
                    return records.optJSONObject(i);
                }
            }
        }
        return new JSONObject();
    }

    private static JSONObject loanOfItem(String itemId) {
        JSONArray patrons = data.optJSONArray("patrons");
        for (int i = 0; i < patrons.length(); i++) {
            JSONObject loan = find(patrons.optJSONObject(i).optJSONArray("loans"), "item", itemId);
            if (loan != null) {
                return loan;
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optString(key).equals(value)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element child(Element parent, String localName) {
        NodeList list = parent.getElementsByTagNameNS("*", localName);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static String text(Element parent, String localName) {
        Element e = parent == null ? null : child(parent, localName);
        return e == null ? null : e.getTextContent().trim();
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static int intValue(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A query value as the signature base string writes it: percent-encoded, a space as %20. */
    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A day as the services write dates and times: 2026-08-03T12:00:00-07:00. */
    private static String date(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(c.getTime());
    }
}
