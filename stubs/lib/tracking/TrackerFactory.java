// Stands in for the Piwik tracker SDK's entry point (Piwik.getInstance(context).newTracker(config));
// the tracker SDK is not served.
package tracking;

import android.content.Context;

public class TrackerFactory {
    private final Context context;

    private TrackerFactory(Context context) {
        this.context = context;
    }

    public static TrackerFactory from(Context context) {
        return new TrackerFactory(context);
    }

    public RequestSink createTracker(TrackerConfig config) {
        return new RequestSink(config);
    }
}
