package host;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser's part for the app's WebViews, which load no pages under Robolectric: the host loads the page a
 * WebView was sent to (loadUrl) from the server, fills and submits the page's form as a browser does, follows the
 * answers, and hands each redirect to the app's WebViewClient (shouldOverrideUrlLoading) as a real WebView does. A
 * page answered is what the WebView shows, with the client told when it starts and finishes loading. Pages run no
 * scripts here.
 */
final class WebBrowser {

    /** A page shown in a WebView: the URL the app last sent the view to, the page's own URL and its HTML. */
    private static final class Page {
        final String requested;
        final String url;
        final String html;

        Page(String requested, String url, String html) {
            this.requested = requested;
            this.url = url;
            this.html = html;
        }
    }

    /**
     * Weak keys let a WebView that is no longer referenced drop its page.
     */
    private static final Map<WebView, Page> pages = new WeakHashMap<>();

    /**
     * The lazy match ends at the first </form>, and DOTALL lets a form span several lines.
     */
    private static final Pattern FORM = Pattern.compile("<form\\b([^>]*)>(.*?)</form>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern INPUT = Pattern.compile("<input\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    /**
     * Only double-quoted values are read; unquoted or single-quoted attributes are not seen.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*\"([^\"]*)\"");

    private WebBrowser() {
    }

    /**
     * Loads the page the view was sent to, unless it shows it already, then, when fields is not empty
     * (NAME=VALUE&NAME=VALUE, URL-encoded), fills the page's first form with them and submits it.
     */
    static void use(WebView view, String fields, Runnable settle) {
        String requested = shadowOf(view).getLastLoadedUrl();
        Page page = pages.get(view);
        // The page is reloaded whenever the app has sent the view to another URL since the page
        // was shown.
        if (page == null || !Objects.equals(page.requested, requested)) {
            if (requested == null) {
                throw new IllegalStateException("the app loaded no page in its WebView");
            }
            navigate(view, "GET", requested, null, settle);
            // This can still be null if the app's client took a redirect without loading anything
            // new.
            page = pages.get(view);
        }
        if (fields.isEmpty()) {
            return;
        }
        Matcher form = page == null ? null : FORM.matcher(page.html);
        if (form == null || !form.find()) {
            throw new IllegalStateException("the page shows no form");
        }
        Map<String, String> attributes = attributes(form.group(1));
        // Insertion order keeps the form's field order. Given fields replace same-named ones in
        // place, and new names are appended.
        Map<String, String> values = new LinkedHashMap<>();
        Matcher input = INPUT.matcher(form.group(2));
        while (input.find()) {
            Map<String, String> a = attributes(input.group(1));
            String type = a.getOrDefault("type", "text").toLowerCase();
            if (a.containsKey("name") && !type.equals("submit") && !type.equals("button")) {
                values.put(a.get("name"), unescape(a.getOrDefault("value", "")));
            }
        }
        for (String pair : fields.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' sends its name with an empty value, so "a=1&b" gives a=1 and
            // b="".
            values.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        // A missing action submits to the page's own URL, and a relative action resolves against
        // it.
        String action = resolve(page.url, unescape(attributes.getOrDefault("action", page.url)));
        String method = attributes.getOrDefault("method", "get").toUpperCase();
        if (method.equals("POST")) {
            navigate(view, "POST", action, body.toString(), settle);
        } else {
            // A GET submission appends the fields to the action's query, after '&' if it already
            // has one.
            navigate(view, "GET", action + (action.contains("?") ? "&" : "?") + body, null, settle);
        }
    }

    /** What the view shows, as the screen lists it: its URL and the page's visible text and fields; null if none. */
    static String describe(WebView view) {
        Page page = pages.get(view);
        // This is null once the app has loaded a different URL than the one the page was shown
        // for.
        if (page == null || !Objects.equals(page.requested, shadowOf(view).getLastLoadedUrl())) {
            return null;
        }
        // The backreference makes each block end at its own closing tag.
        String text = page.html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", " ");
        Matcher input = INPUT.matcher(text);
        StringBuffer shown = new StringBuffer();
        while (input.find()) {
            Map<String, String> a = attributes(input.group(1));
            String type = a.getOrDefault("type", "text").toLowerCase();
            String field = type.equals("hidden") ? " " : " [" + type + " field " + a.get("name") + "] ";
            // quoteReplacement keeps a '$' or '\' in a field name from being read as a group
            // reference.
            input.appendReplacement(shown, Matcher.quoteReplacement(field));
        }
        input.appendTail(shown);
        // Entities are unescaped only after tags are stripped, so "&lt;" in text is never taken
        // for a tag.
        text = unescape(shown.toString().replaceAll("<[^>]*>", " ")).replaceAll("\\s+", " ").trim();
        return "<web page " + page.url + ": " + text + ">";
    }

    /**
     * Requests a URL as the WebView would and follows the answer: a redirect goes to the app's client first; a
     * page is shown.
     */
    private static void navigate(WebView view, String method, String url, String body, Runnable settle) {
        // At most 10 hops are followed, then the navigation fails.
        for (int hops = 0; hops < 10; hops++) {
            // This is read before each hop, so it can tell whether the client's redirect handling
            // loaded a new URL.
            String requested = shadowOf(view).getLastLoadedUrl();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Redirects are handled here, so the app's client sees each one.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestMethod(method);
                connection.setRequestProperty("Accept", "text/html");
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                // A 3xx answer without a Location header is shown as a page.
                if (code >= 300 && code < 400 && location != null) {
                    String target = resolve(url, location);
                    WebViewClient client = shadowOf(view).getWebViewClient();
                    if (client != null && client.shouldOverrideUrlLoading(view, redirect(target))) {
                        settle.run();
                        String sent = shadowOf(view).getLastLoadedUrl();
                        // If the client took the redirect but loaded nothing new, navigation ends
                        // without showing a page.
                        if (Objects.equals(sent, requested)) {
                            return;
                        }
                        // The app sent the view on to another address: the browser loads it.
                        target = sent;
                    }
                    url = target;
                    // Every redirect is followed with a GET and no body, whatever the status code.
                    method = "GET";
                    body = null;
                    continue;
                }
                // A 4xx or 5xx page comes from the error stream. A missing body shows as an empty
                // page.
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                String html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                show(view, url, html, settle);
                return;
            } catch (IOException e) {
                // A connection failure becomes an error page rather than an exception.
                show(view, url, "<html><body>Web page not available: " + e.getMessage() + "</body></html>", settle);
                return;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        throw new IllegalStateException("too many redirects from " + url);
    }

    private static void show(WebView view, String url, String html, Runnable settle) {
        // The page is keyed to the URL the app last loaded, and stays current until the app loads
        // another.
        pages.put(view, new Page(shadowOf(view).getLastLoadedUrl(), url, html));
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (client != null) {
            client.onPageStarted(view, url, null);
            client.onPageFinished(view, url);
        }
        // settle runs after the client callbacks, so the app's reactions to the page have run
        // before the caller looks.
        settle.run();
    }

    /** A main-frame navigation the server redirected, as a WebView describes it to its client. */
    private static WebResourceRequest redirect(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return true;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            attributes.put(m.group(1).toLowerCase(), m.group(2));
        }
        return attributes;
    }

    private static String resolve(String base, String link) {
        try {
            return new URL(new URL(base), link).toString();
        } catch (IOException e) {
            // A link that cannot be resolved is used as given.
            return link;
        }
    }

    private static String unescape(String text) {
        // "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
        return text.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static String encode(String text) {
        // This is form encoding, so a space becomes '+'.
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
