/*
 * Stand-in for the NoveList services (the payload's relatedProvider "novelist" and the record's NoveList tab):
 *   GET {base}/novelist/SimilarTitles?prof=PROFILE&pwd=PASSWORD&authType=&ipprof=&isbn=ISBN
 *       -> [{"isbns": [...], "reason": "..."}], the Related tab's titles
 *   GET {base}/novelist/novelistselect/ns2init.js -> the script the NoveList tab's page loads (setting
 *       stacks.novelist.url = {base}/novelist): novSelect.loadContentForQuery(query, profile, password, done)
 *       fills the page's data-novelist-novelistselect element with the content below
 *   GET {base}/novelist/select?ISBN=ISBN&profile=PROFILE&password=PASSWORD -> that content (HTML): the
 *       read-alikes of the title, grouped by their reason
 * The similar titles of a title are the other shared records (data/discovery-records.json) with an ISBN that
 * share one of its subjects: one group for each of its subjects, in its order ("Also about Pets"); for a catalog
 * title (data/sirsi.json), the other titles of its author ("Also by Hale, Mira"). The profile and password are
 * checked against data/extras.json's "accounts". Read-only.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelatedStub {

    static void install(StubServer server) {
        server.handle("/novelist/SimilarTitles", RelatedStub::similarTitles);
        server.handle("/novelist/novelistselect/ns2init.js", request -> StubServer.Response.text(200,
                "application/javascript", SCRIPT.replace("{base}", server.getBaseUrl())));
        server.handle("/novelist/select", RelatedStub::select);
    }

    /** Stands in for the NoveList Select script: loads the title's content into the page's element. */
    private static final String SCRIPT = "var novSelect = {\n"
            + "  loadContentForQuery: function (query, profile, password, done) {\n"
            + "    var request = new XMLHttpRequest();\n"
            + "    request.open('GET', '{base}/novelist/select?ISBN=' + encodeURIComponent(query.ISBN)\n"
            + "        + '&profile=' + encodeURIComponent(profile) + '&password=' + encodeURIComponent(password));\n"
            + "    request.onload = function () {\n"
            + "      var target = document.querySelector('[data-novelist-novelistselect=\"' + query.ClientIdentifier + '\"]');\n"
            + "      if (target) { target.innerHTML = request.responseText; }\n"
            + "      done(request.status == 200);\n"
            + "    };\n"
            + "    request.send();\n"
            + "  }\n"
            + "};\n";

    private static boolean allowed(String profile, String password) throws Exception {
        JSONObject account = ReviewsStub.extras().getJSONObject("accounts").getJSONObject("novelist");
        return account.getString("profile").equals(profile) && account.getString("password").equals(password);
    }

    /** The groups of similar titles: {"reason", "isbns", "titles"} for each subject shared with another title. */
    static JSONArray groups(String isbn) throws Exception {
        JSONArray groups = new JSONArray();
        JSONObject record = ReviewsStub.record(isbn);
        if (record == null) {
            return catalogGroups(isbn);
        }
        JSONArray records = new JSONObject(StubServer.readData("discovery-records.json")).getJSONArray("records");
        for (String subject : record.getString("subjects").split("\\s*;\\s*")) {
            JSONArray isbns = new JSONArray();
            JSONArray titles = new JSONArray();
            for (int i = 0; i < records.length(); i++) {
                JSONObject other = records.getJSONObject(i);
                if (other.has("isbn") && !other.getString("isbn").equals(isbn)
                        && ("; " + other.getString("subjects") + ";").contains("; " + subject + ";")) {
                    isbns.put(other.getString("isbn"));
                    titles.put(other.getString("title"));
                }
            }
            if (isbns.length() > 0) {
                groups.put(new JSONObject().put("reason", "Also about " + subject).put("isbns", isbns)
                        .put("titles", titles));
            }
        }
        return groups;
    }

    /** A catalog title's (data/sirsi.json) similar titles: the other titles of its author ("Also by Hale, Mira"). */
    private static JSONArray catalogGroups(String isbn) throws Exception {
        JSONArray groups = new JSONArray();
        JSONArray titles = new JSONObject(StubServer.readData("sirsi.json")).getJSONArray("titles");
        String author = null;
        for (int i = 0; i < titles.length(); i++) {
            if (titles.getJSONObject(i).optString("isbn").equals(isbn)) {
                author = titles.getJSONObject(i).optString("author");
            }
        }
        if (author == null || isbn.isEmpty()) {
            return groups;
        }
        JSONArray isbns = new JSONArray();
        JSONArray names = new JSONArray();
        for (int i = 0; i < titles.length(); i++) {
            JSONObject other = titles.getJSONObject(i);
            if (author.equals(other.optString("author")) && !isbn.equals(other.optString("isbn"))) {
                isbns.put(other.optString("isbn"));
                names.put(other.optString("title"));
            }
        }
        if (isbns.length() > 0) {
            groups.put(new JSONObject().put("reason", "Also by " + author).put("isbns", isbns).put("titles", names));
        }
        return groups;
    }

    private static StubServer.Response similarTitles(StubServer.Request request) throws Exception {
        if (!allowed(request.param("prof"), request.param("pwd"))) {
            return StubServer.Response.json(401, new JSONObject().put("error", "Invalid profile or password").toString());
        }
        JSONArray answer = new JSONArray();
        JSONArray groups = groups(request.param("isbn"));
        for (int i = 0; i < groups.length(); i++) {
            answer.put(new JSONObject().put("isbns", groups.getJSONObject(i).getJSONArray("isbns"))
                    .put("reason", groups.getJSONObject(i).getString("reason")));
        }
        return StubServer.Response.json(answer.toString());
    }

    private static StubServer.Response select(StubServer.Request request) throws Exception {
        if (!allowed(request.param("profile"), request.param("password"))) {
            return StubServer.Response.text(401, "text/html", "<p>NoveList: invalid profile or password.</p>")
                    .header("Access-Control-Allow-Origin", "*");
        }
        JSONArray groups = groups(request.param("ISBN"));
        StringBuilder html = new StringBuilder("<div class=\"novelist-select\"><h3>Read-alikes</h3>");
        if (groups.length() == 0) {
            html.append("<p>No read-alikes for this title.</p>");
        }
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            html.append("<h4>").append(ReviewsStub.escape(group.getString("reason"))).append("</h4><ul>");
            JSONArray titles = group.getJSONArray("titles");
            for (int j = 0; j < titles.length(); j++) {
                html.append("<li>").append(ReviewsStub.escape(titles.getString(j))).append("</li>");
            }
            html.append("</ul>");
        }
        html.append("</div>");
        return StubServer.Response.text(200, "text/html", html.toString()).header("Access-Control-Allow-Origin", "*");
    }
}
