/*
 * Stand-in for the two review services a record's Reviews tab reads (the payload's reviewsProvider):
 *   "chilifresh": GET  {base}/chilifresh/reviews?account=ACCOUNT&isbn=ISBN
 *                 -> {"response": {"item": {isbn, title}, "results": {"review": [{author_nickname, review_date,
 *                    review_title, review_text, review_useful_yes, review_useful_no, review_suggest}]}}}
 *   "dordevia":   POST {base}/dordevia/xmlpost, body <DordeVia><RequestItems UserID Password><RequestItem>
 *                 <Key Type="ISBN">..</Key><Content>ReviewDetail</Content></RequestItem></RequestItems></DordeVia>
 *                 -> the same document with ReviewItems/ReviewItem [Publication, Issue, Review] in each RequestItem
 * The readers' reviews (chilifresh) and the journals' reviews (dordevia) are those of data/extras.json under the
 * ISBN; the title comes from the shared records (data/discovery-records.json). The account (chilifresh) and the
 * user id and password (dordevia) are checked against extras.json's "accounts". A title the records don't hold
 * gets no "item" (chilifresh) or no ReviewItems (dordevia); a held title without reviews an empty list. Read-only.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves the ChiliFresh JSON and DordeVia XML review lookups, re-reading extras.json and
 * discovery-records.json on every request rather than caching them. chiliFresh answers 403 when
 * the account differs; otherwise it reshapes the stored "readers" reviews, turning their integer
 * counts into strings. dordeVia answers 400 when the body does not parse, and 401 when
 * RequestItems is missing or its UserID or Password differs. Otherwise it echoes each RequestItem
 * with its escaped "journals" reviews. record() matches only a non-empty ISBN, so an absent or
 * empty one counts as unheld. RelatedStub reuses extras(), record() and escape().
 */
public class ReviewsStub {

    static void install(StubServer server) {
        server.handle("/chilifresh/reviews", ReviewsStub::chiliFresh);
        server.handle("/dordevia/xmlpost", ReviewsStub::dordeVia);
    }

    static JSONObject extras() throws Exception {
        return new JSONObject(StubServer.readData("extras.json"));
    }

    /** The shared record with this ISBN, or null. */
    static JSONObject record(String isbn) throws Exception {
        JSONArray records = new JSONObject(StubServer.readData("discovery-records.json")).getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            if (isbn != null && !isbn.isEmpty() && isbn.equals(records.getJSONObject(i).optString("isbn"))) {
                return records.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray reviews(JSONObject extras, String isbn, String kind) throws Exception {
        JSONObject title = extras.getJSONObject("reviews").optJSONObject(isbn);
        JSONArray list = title == null ? null : title.optJSONArray(kind);
        return list == null ? new JSONArray() : list;
    }

    private static StubServer.Response chiliFresh(StubServer.Request request) throws Exception {
        JSONObject extras = extras();
        if (!extras.getJSONObject("accounts").getString("chilifresh").equals(request.param("account"))) {
            return StubServer.Response.json(403, new JSONObject().put("error", "Unknown account").toString());
        }
        String isbn = request.param("isbn");
        JSONObject response = new JSONObject();
        JSONObject record = record(isbn);
        if (record != null) {
            response.put("item", new JSONObject().put("isbn", isbn).put("title", record.getString("title")));
        }
        JSONArray list = new JSONArray();
        JSONArray reviews = record == null ? new JSONArray() : reviews(extras, isbn, "readers");
        for (int i = 0; i < reviews.length(); i++) {
            JSONObject r = reviews.getJSONObject(i);
            list.put(new JSONObject().put("author_nickname", r.getString("nickname"))
                    .put("review_date", r.getString("date"))
                    .put("review_title", r.getString("title"))
                    .put("review_text", r.getString("text"))
                    .put("review_useful_yes", String.valueOf(r.getInt("useful_yes")))
                    .put("review_useful_no", String.valueOf(r.getInt("useful_no")))
                    .put("review_suggest", String.valueOf(r.getInt("suggest"))));
        }
        response.put("results", new JSONObject().put("total", list.length()).put("review", list));
        return StubServer.Response.json(new JSONObject().put("response", response).toString());
    }

    private static StubServer.Response dordeVia(StubServer.Request request) throws Exception {
        JSONObject account = extras().getJSONObject("accounts").getJSONObject("dordevia");
        Element requestItems;
        NodeList items;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document document = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(request.body.getBytes(StandardCharsets.UTF_8)));
            requestItems = (Element) document.getElementsByTagName("RequestItems").item(0);
            items = document.getElementsByTagName("RequestItem");
        } catch (Exception e) {
            return StubServer.Response.text(400, "text/xml", "<DordeVia><Error>Malformed request</Error></DordeVia>");
        }
        if (requestItems == null || !account.getString("user").equals(requestItems.getAttribute("UserID"))
                || !account.getString("password").equals(requestItems.getAttribute("Password"))) {
            return StubServer.Response.text(401, "text/xml",
                    "<DordeVia><Error>Invalid user id or password</Error></DordeVia>");
        }
        JSONObject extras = extras();
        StringBuilder xml = new StringBuilder("<DordeVia xmlns=\"http://DordeVia2.btol.com\"><RequestItems>");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            Element key = (Element) item.getElementsByTagName("Key").item(0);
            String isbn = key == null ? "" : key.getTextContent().trim();
            xml.append("<RequestItem><Key Type=\"ISBN\">").append(escape(isbn)).append("</Key>")
                    .append("<Content>ReviewDetail</Content>");
            if (record(isbn) != null) {
                xml.append("<ReviewItems>");
                JSONArray reviews = reviews(extras, isbn, "journals");
                for (int j = 0; j < reviews.length(); j++) {
                    JSONObject r = reviews.getJSONObject(j);
                    xml.append("<ReviewItem><Publication Code=\"").append(escape(r.getString("code"))).append("\">")
                            .append(escape(r.getString("publication"))).append("</Publication>")
                            .append("<Issue Code=\"").append(escape(r.getString("code"))).append("\">")
                            .append(escape(r.getString("issue"))).append("</Issue>")
                            .append("<Review>").append(escape(r.getString("review"))).append("</Review></ReviewItem>");
                }
                xml.append("</ReviewItems>");
            }
            xml.append("</RequestItem>");
        }
        xml.append("</RequestItems></DordeVia>");
        return StubServer.Response.text(200, "text/xml", xml.toString());
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
