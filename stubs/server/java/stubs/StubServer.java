/*
 * Stand-in for the library's servers, for runs and tests on this machine: one small HTTP server (the JDK's
 * com.sun.net.httpserver) on localhost. It serves the app's configuration (the init payload) and the files it
 * names, and each back end's stand-in registers its paths here (see install()). The payload's URLs are written
 * with {base}, which is replaced by this server's own address, so every host the app calls points at this machine.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** Folder of the stand-ins' data files; -Dstubs.data=... points elsewhere. */
    public static final File DATA = new File(System.getProperty("stubs.data", "stubs/server/data"));

    /** One HTTP call as a stand-in sees it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> query = new LinkedHashMap<>();
        public final Map<String, List<String>> headers;
        public final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            headers = exchange.getRequestHeaders();
            body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            parseForm(exchange.getRequestURI().getRawQuery(), query);
        }

        /** First value of a query parameter, or null. */
        public String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public List<String> params(String name) {
            List<String> values = query.get(name);
            return values == null ? new ArrayList<>() : values;
        }

        /** First value of a header (case-insensitive), or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** The body read as form fields (application/x-www-form-urlencoded). */
        public Map<String, List<String>> form() {
            Map<String, List<String>> form = new LinkedHashMap<>();
            parseForm(body, form);
            return form;
        }
    }

    /** What a stand-in answers. */
    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(String json) {
            return json(200, json);
        }

        public static Response text(int status, String contentType, String text) {
            return new Response(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final String baseUrl;
    private volatile boolean down;
    private volatile String payloadOverlay;
    /** Every call received, "METHOD path?query", for runs and tests to read. */
    public final List<String> log = new ArrayList<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        baseUrl = "http://localhost:" + server.getAddress().getPort();
    }

    /** Starts the server on the port (0: any free port) with every stand-in installed. */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.install();
        stub.server.start();
        return stub;
    }

    /** Each back end's stand-in adds its paths here. */
    private void install() {
        handle("/init", request -> Response.json(template(payload())));
        SirsiStub.install(this);
        DiscoveryStub.install(this);
        TrackerStub.install(this);
        ContentStub.install(this);
        PolarisStub.install(this);
        SierraStub.install(this);
        ReviewsStub.install(this);
        CoversStub.install(this);
        RelatedStub.install(this);
        EbookStub.install(this);
        ExlibrisStub.install(this);
        KohaStub.install(this);
        WmsStub.install(this);
        Sip2Stub.install(this);
        OidcStub.install(this);
        handle("/files/", request -> {
            File file = new File(new File(DATA, "files"), request.path.substring("/files/".length()));
            if (!file.isFile()) {
                return Response.text(404, "text/plain", "not found");
            }
            String type = file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
            return new Response(200, type, Files.readAllBytes(file.toPath()));
        });
    }

    /**
     * The init payload: payload.json, with the top-level keys of payload-NAME.json put over it when a run or test
     * chose that variant (a back end, a login-required library ...).
     */
    public String payload() throws org.json.JSONException {
        org.json.JSONObject payload = new org.json.JSONObject(readData("payload.json"));
        if (payloadOverlay != null) {
            org.json.JSONObject overlay = new org.json.JSONObject(readData("payload-" + payloadOverlay + ".json"));
            for (java.util.Iterator<String> keys = overlay.keys(); keys.hasNext(); ) {
                String key = keys.next();
                payload.put(key, overlay.get(key));
            }
        }
        return payload.toString();
    }

    /** Chooses the payload variant payload-NAME.json (null: the plain payload). */
    public void usePayload(String name) {
        payloadOverlay = name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** While down, every path answers 503, as a server that can't be reached would fail the app's calls. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a handler for a path prefix. */
    public void handle(String path, Handler handler) {
        server.createContext(path, exchange -> {
            try {
                Request request = new Request(exchange);
                synchronized (log) {
                    String query = exchange.getRequestURI().getRawQuery();
                    log.add(request.method + " " + request.path + (query == null ? "" : "?" + query));
                }
                // While down, the call still connects and gets an HTTP 503. A server that really
                // can't be reached gives the app a connection failure instead, with no status or
                // body at all.
                Response response = down ? Response.text(503, "text/plain", "unavailable") : handler.handle(request);
                send(exchange, response);
            } catch (Exception e) {
                send(exchange, Response.text(500, "text/plain", String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
    }

    /** Replaces {base} with this server's address. */
    public String template(String text) {
        return text.replace("{base}", baseUrl);
    }

    /** A data file of stubs/server/data as text. */
    public static String readData(String name) {
        try {
            return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data missing: " + name, e);
        }
    }

    private static void send(HttpExchange exchange, Response response) throws IOException {
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        if (response.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
        }
        byte[] body = response.body == null ? new byte[0] : response.body;
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }
}
