// Stands in for the Piwik tracker SDK's TrackHelper (track().screen(path).with(tracker),
// track().event(category, action).name(name).value(value).with(tracker)); the tracker SDK is not
// served. The requests are built by the SDK's request builders that the app carries in
// analytics/piwik.
package events;

import analytics.piwik.TrackingRequestFactory;

import tracking.RequestSink;

public class EventTracking {
    private static final TrackingRequestFactory factory = TrackingRequestFactory.create();

    private EventTracking() {
    }

    public static EventTracking track() {
        return new EventTracking();
    }

    /**
     * A screen view of the given path.
     */
    public Screen screen(String path) {
        return new Screen(path);
    }

    public Event event(String category, String action) {
        return new Event(category, action);
    }

    /**
     * An event that has a category but no action.
     */
    public Event category(String category) {
        return new Event(category, null);
    }

    public static class Screen {
        private final String path;

        Screen(String path) {
            this.path = path;
        }

        /**
         * Sends the screen view; without a tracker there is nowhere to send it, and nothing is sent.
         */
        public void with(RequestSink tracker) {
            // A null tracker is ignored here; TrackHelper would fail on it.
            if (tracker == null) {
                return;
            }
            factory.newPageViewTracking(path).dispatch(tracker);
        }
    }

    public static class Event {
        private final TrackingRequestFactory.EventTracking tracking;

        Event(String category, String action) {
            this.tracking = factory.newEventTracking(category, action);
        }

        public Event name(String name) {
            tracking.setEventName(name);
            return this;
        }

        public Event value(Number value) {
            tracking.setEventValue(value == null ? null : value.floatValue());
            return this;
        }

        /**
         * Sends the event; without a tracker there is nowhere to send it, and nothing is sent.
         */
        public void with(RequestSink tracker) {
            // Same here; TrackHelper would fail on a null tracker.
            if (tracker == null) {
                return;
            }
            tracking.dispatch(tracker);
        }
    }
}
