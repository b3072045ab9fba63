// Stands in for the Piwik tracker SDK's Tracker, which sends tracking requests to the analytics
// server; the tracker SDK is not served.
package tracking;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends each request at once, on a background thread, as an HTTP GET of the server URL with the
 * request's parameters, the site id and rec=1 as the query. A request that cannot be delivered is
 * logged and dropped.
 */
public class RequestSink {
    private static final String TAG = "RequestSink";

    private final TrackerConfig config;
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // A daemon thread: unsent requests never keep the process alive.
            Thread thread = new Thread(runnable, "tracking-sender");
            thread.setDaemon(true);
            return thread;
        }
    });

    RequestSink(TrackerConfig config) {
        this.config = config;
    }

    public void send(TrackingRequest request) {
        final TrackingRequest outgoing = new TrackingRequest(request)
                .setInteger(TrackingParameter.SITE_ID, config.getSiteId())
                .setInteger(TrackingParameter.RECORD, 1);
        final String url = config.getApiUrl() + "?" + outgoing.toQuery();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                deliver(url);
            }
        });
    }

    private static void deliver(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (body != null) {
                body.close();
            }
            if (status >= 400) {
                Log.w(TAG, "Tracking request refused with HTTP " + status);
            }
        } catch (IOException e) {
            Log.w(TAG, "Tracking request not delivered: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
