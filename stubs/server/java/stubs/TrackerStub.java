/*
 * Stand-in for the analytics server that the app's tracker (AnalyticsEvents, through the tracker SDK's stand-in
 * tracking.RequestSink) sends its screen views and events to: a Piwik-style tracking endpoint taking one hit per
 * GET, its parameters in the query (idsite, rec, url, action_name, e_c, e_a, e_n, e_v ...). The app's fixed server
 * URL is pointed here with the setting stacks.tracking.url = {base}/tracking/. It checks each hit as the server
 * would (a site id and rec=1, and either a screen or an event) and keeps the hits it accepted, in order, for runs
 * and tests to read.
 */
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackerStub {

    /** The path the tracking URL setting points at. */
    public static final String PATH = "/tracking/";

    /** One accepted hit: its parameters, first value of each. */
    public static class Hit {
        public final Map<String, String> params = new LinkedHashMap<>();

        public String get(String name) {
            return params.get(name);
        }

        /** A screen view (a page URL and no event category). */
        public boolean isScreen() {
            return params.containsKey("url") && !params.containsKey("e_c");
        }

        public boolean isEvent() {
            return params.containsKey("e_c");
        }

        /** As a run prints it: "screen Search" or "event Filters / Filter / Clear all = 3.0". */
        @Override
        public String toString() {
            if (isScreen()) {
                return "screen " + get("url");
            }
            StringBuilder text = new StringBuilder("event ").append(get("e_c"));
            if (get("e_a") != null) {
                text.append(" / ").append(get("e_a"));
            }
            if (get("e_n") != null) {
                text.append(" / ").append(get("e_n"));
            }
            if (get("e_v") != null) {
                text.append(" = ").append(get("e_v"));
            }
            return text.toString();
        }
    }

    private static final List<Hit> hits = new ArrayList<>();

    static void install(StubServer server) {
        server.handle(PATH, request -> {
            Hit hit = new Hit();
            for (Map.Entry<String, List<String>> e : request.query.entrySet()) {
                if (!e.getValue().isEmpty()) {
                    hit.params.put(e.getKey(), e.getValue().get(0));
                }
            }
            if (hit.get("idsite") == null || !hit.get("idsite").matches("\\d+") || !"1".equals(hit.get("rec"))) {
                return StubServer.Response.text(400, "text/plain", "idsite and rec=1 required");
            }
            if (!hit.isScreen() && !hit.isEvent()) {
                return StubServer.Response.text(400, "text/plain", "neither a screen view nor an event");
            }
            synchronized (hits) {
                hits.add(hit);
                hits.notifyAll();
            }
            // Every accepted hit gets 204 with no body here, whatever send_image says. The
            // tracking endpoint this imitates answers with a one-pixel GIF and 200 unless the hit
            // sets send_image=0.
            return new StubServer.Response(204, null, null);
        });
    }

    /** The hits received so far, oldest first. */
    public static List<Hit> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /** Forgets the hits received so far (a test's own hits then start from an empty list). */
    public static void reset() {
        synchronized (hits) {
            hits.clear();
        }
    }

    /**
     * Waits up to timeoutMs for a hit whose toString() contains the text (the tracker sends from its own thread),
     * and returns it, or null if none came.
     */
    public static Hit await(String text, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (hits) {
            while (true) {
                for (Hit hit : hits) {
                    if (hit.toString().contains(text)) {
                        return hit;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    hits.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }
}
