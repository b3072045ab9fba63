/*
 * Stand-in for the library website's content API: the signed search over its events, news, databases and
 * staff directory (EntitySearchRequest, one type per list), the site-wide "internal" search over all of it and
 * the site's pages, and the forms and bookable-rooms lists (requests.FormsRequest / requests.SearchRequest).
 * Data: content.json, forms.json, rooms.json in stubs/server/data. Read-only, so it keeps no state.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentStub {

    /** The library's API key pair (the app sends the access key and signs with the secret). */
    static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    static final String SECRET_KEY = "YOUR_SECRET_KEY";

    public static void install(StubServer server) {
        server.handle("/content/search", ContentStub::search);
        server.handle("/content/forms", request -> list(request, "forms.json", "forms"));
        server.handle("/content/rooms", request -> list(request, "rooms.json", "rooms"));
    }

    /**
     * POST ?search=TEXT[&type=event|news|database|directory&language=xx], body {accesskey, offset, limit,
     * filters, timestamp, signature}. Without a type: the site-wide search over every list and the pages.
     */
    static StubServer.Response search(StubServer.Request request) throws Exception {
        JSONObject body = new JSONObject(request.body.isEmpty() ? "{}" : request.body);
        if (!ACCESS_KEY.equals(body.optString("accesskey"))
                || !hmac(body.optString("accesskey") + body.optString("timestamp")).equals(body.optString("signature"))) {
            return StubServer.Response.json(401, "{\"message\":\"Invalid signature.\"}");
        }
        JSONObject content = new JSONObject(StubServer.readData("content.json"));
        String type = request.param("type");
        String language = request.param("language");
        List<JSONObject> entries = new ArrayList<>();
        if (type == null || type.isEmpty()) {
            for (String list : new String[] {"pages", "events", "news", "databases", "directory"}) {
                entries.addAll(objects(content.getJSONArray(list)));
            }
        } else {
            String list = listOf(type);
            if (list == null) {
                return StubServer.Response.json(400, "{\"message\":\"Unknown type " + type + ".\"}");
            }
            entries.addAll(inLanguage(objects(content.getJSONArray(list)), language));
        }

        String text = request.param("search") == null ? "" : request.param("search").trim().toLowerCase();
        JSONObject filters = body.optJSONObject("filters");
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject entry : entries) {
            boolean hit = entry.optString("title").toLowerCase().contains(text)
                    || entry.optString("summary").toLowerCase().contains(text);
            if (hit && (filters == null || passes(entry, filters))) {
                matches.add(entry);
            }
        }
        matches.sort(order(type, filters == null ? null : filters.opt("order")));

        int offset = Math.max(0, Integer.parseInt(body.optString("offset", "0")));
        int limit = Integer.parseInt(body.optString("limit", "30"));
        JSONArray results = new JSONArray();
        for (int i = offset; i < matches.size() && i < offset + limit; i++) {
            results.put(matches.get(i));
        }
        JSONObject response = new JSONObject();
        response.put("id", type == null ? "site" : type);
        response.put("total", matches.size());
        response.put("offset", offset);
        response.put("results", results);
        return StubServer.Response.json(response.toString());
    }

    /** POST {accesskey, language}: the list's entries in that language (all of them when it has none in it). */
    static StubServer.Response list(StubServer.Request request, String file, String key) throws Exception {
        JSONObject body = new JSONObject(request.body.isEmpty() ? "{}" : request.body);
        if (!ACCESS_KEY.equals(body.optString("accesskey"))) {
            return StubServer.Response.json(401, "{\"message\":\"Unknown access key.\"}");
        }
        List<JSONObject> entries = inLanguage(objects(new JSONObject(StubServer.readData(file)).getJSONArray(key)),
                body.optString("language", null));
        return StubServer.Response.json(new JSONObject().put(key, new JSONArray(entries)).toString());
    }

    static String listOf(String type) {
        switch (type) {
            case "event": return "events";
            case "news": return "news";
            case "database": return "databases";
            case "directory": return "directory";
            default: return null;
        }
    }

    /**
     * The entries written in the language asked for; a language the list has nothing in gets the whole list,
     * as the site serves its content to a language it doesn't offer.
     */
    static List<JSONObject> inLanguage(List<JSONObject> entries, String language) {
        if (language == null || language.isEmpty()) {
            return entries;
        }
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject entry : entries) {
            if (language.equals(entry.optString("language"))) {
                kept.add(entry);
            }
        }
        return kept.isEmpty() ? entries : kept;
    }

    /**
     * filters: {facet: value, event_date|publication_date: [{date_start, date_end}], order: {...}}. A facet
     * keeps the entries with that value in the field of its name; a date filter those dated within one of
     * its ranges (days, both ends included).
     */
    static boolean passes(JSONObject entry, JSONObject filters) {
        for (Iterator<String> keys = filters.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = filters.opt(key);
            if (key.equals("order")) {
                continue;
            }
            if (value instanceof JSONArray) {
                String day = entry.optString("date");
                day = day.length() >= 10 ? day.substring(0, 10) : day;
                boolean inRange = false;
                for (JSONObject range : objects((JSONArray) value)) {
                    inRange |= day.compareTo(range.optString("date_start")) >= 0
                            && day.compareTo(range.optString("date_end")) <= 0;
                }
                if (!inRange) {
                    return false;
                }
            } else if (!entry.optString(key).equalsIgnoreCase(String.valueOf(value))) {
                return false;
            }
        }
        return true;
    }

    /**
     * order: {"title"|"date": "asc"|"desc"}. Without one: events soonest first, news newest first, the
     * others by title; the site-wide search keeps the data's order.
     */
    static Comparator<JSONObject> order(String type, Object order) {
        String field = null;
        String direction = "asc";
        if (order instanceof JSONObject && ((JSONObject) order).length() > 0) {
            field = ((JSONObject) order).keys().next();
            direction = ((JSONObject) order).optString(field);
        } else if ("event".equals(type)) {
            field = "date";
        } else if ("news".equals(type)) {
            field = "date";
            direction = "desc";
        } else if (type != null) {
            field = "title";
        }
        if (field == null) {
            return (a, b) -> 0;
        }
        final String by = field;
        Comparator<JSONObject> comparator = Comparator.comparing(entry -> entry.optString(by).toLowerCase());
        return "desc".equals(direction) ? comparator.reversed() : comparator;
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                list.add(array.optJSONObject(i));
            }
        }
        return list;
    }

    /** Lower-case hex HMAC-SHA256 of the message with the secret key, as the app's RequestSigner makes it. */
    static String hmac(String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
