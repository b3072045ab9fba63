/*
 * Sends usage analytics: each public method builds one event through the fluent builder returned
 * by events.EventTracking.track(), fills in a category and action, a name and usually a null
 * value, and ends with with(tracker) to hand it to the shared static tracker. The tracker is
 * created by initTracker from an Android Context, so that call has to come before tracking for
 * events to reach a real tracker. trackValue and trackEvent depart from the pattern: the first
 * sends a category with an integer value, and the second sends a screen view.
 */
package app.init;

import android.content.Context;

public class AnalyticsEvents {
    /**
     * Shared by every track method. It stays null until initTracker succeeds and is replaced each
     * time initTracker succeeds again.
     */
    private static tracking.RequestSink tracker;
    /**
     * Default base address handed to TrackerConfig when the stacks.tracking.url system property is
     * not set.
     */
    private static String serverUrl = "https://tracking.example/";
    /**
     * Platform label passed to TrackerConfig as its third argument, after the URL and the site id.
     */
    private static String platform = "Android";

    /**
     * Category "Rooms", action "Room viewed", with the argument as the name. The value is set to
     * null explicitly, so the event carries no number; the other single-argument methods follow
     * this same shape with their own category and action.
     */
    public static void trackRoomViewed(String value) {
        events.EventTracking.track()
                .event("Rooms", "Room viewed")
                .name(value)
                .value(null)
                .with(tracker);
    }

    /**
     * Same pattern under category "Account". trackNotifications and trackBarcodeOverride also use
     * "Account", so these events are told apart only by action.
     */
    public static void trackPassSaved(String value) {
        events.EventTracking.track()
                .event("Account", "Pass saved")
                .name(value)
                .value(null)
                .with(tracker);
    }

    /**
     * Uses category() instead of event(), so no action is set and the action argument goes in as
     * the name. intValue is the only numeric value any method here sends.
     */
    public static void trackValue(String category, String action, int intValue) {
        events.EventTracking.track()
                .category(category)
                .name(action)
                .value(intValue)
                .with(tracker);
    }

    public static void trackResourceFlowSelected(String value) {
        events.EventTracking.track()
                .event("Resource Flow", "Resource Flow selected")
                .name(value)
                .value(null)
                .with(tracker);
    }

    /**
     * The seven trackSearchResult methods share category "Search Results" and differ only in
     * action. The Record Details and Related Records groups below reuse these action strings, so
     * reports must split them by category.
     */
    public static void trackSearchResultCatalog(String value) {
        events.EventTracking.track()
                .event("Search Results", "Catalog")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackSearchResultCheckout(String value) {
        events.EventTracking.track()
                .event("Search Results", "Checkout")
                .name(value)
                .value(null)
                .with(tracker);
    }
    public static void trackSearchResultConnect(String value) {
        events.EventTracking.track()
                .event("Search Results", "Connect")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackSearchResultHold(String value) {
        events.EventTracking.track()
                .event("Search Results", "Hold")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackSearchResultReadMore(String value) {
        events.EventTracking.track()
                .event("Search Results", "Read more")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackSearchResultReadOnline(String value) {
        events.EventTracking.track()
                .event("Search Results", "Read online")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackSearchResultDetails(String value) {
        events.EventTracking.track()
                .event("Search Results", "Details")
                .name(value)
                .value(null)
                .with(tracker);
    }

    /**
     * Takes no argument, and the name repeats the action "Scan barcode", so every scan produces an
     * identical event.
     */
    public static void trackBarcodeScan() {
        events.EventTracking.track()
                .event("Search", "Scan barcode")
                .name("Scan barcode")
                .value(null)
                .with(tracker);
    }

    /**
     * The Context goes to TrackerFactory.from, which builds the tracker. A successful call
     * replaces whatever tracker the track methods were using before.
     */
    public static void initTracker(Context context) {
        // Builds the tracker for the configured server and site; failures are ignored
        try {
            // The site id comes from a fixed numeric literal, so parseInt succeeds here and only
            // tracker creation can reach the empty catch.
            int siteId = Integer.parseInt("58");
            // If creation throws, tracker stays null and every track method still runs, passing
            // null to with(tracker). The stacks.tracking.url setting points runs at another server.
            tracker = tracking.TrackerFactory.from(context).createTracker(new tracking.TrackerConfig(System.getProperty("stacks.tracking.url", serverUrl), siteId, platform));
        } catch (Exception ex) {}

    }

    public static void trackPickupBranchSelected(String value) {
        events.EventTracking.track()
                .event("Branches", "Pickup branch selected")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackHoldCanceled(String value) {
        events.EventTracking.track()
                .event("Holds", "Hold canceled")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackCitationViewed(String value) {
        events.EventTracking.track()
                .event("Citation", "Citation viewed")
                .name(value)
                .value(null)
                .with(tracker);
    }

    /**
     * Uses the same Filters/Filter category and action as trackClearFilters, so a filter selection
     * and a clear-all differ only in the name.
     */
    public static void trackFilter(String filter, String filterValue) {
        events.EventTracking.track()
                .event("Filters", "Filter")
                .name(filter)
                .value(null)
                .with(tracker);
    }

    public static void trackClearFilters() {
        events.EventTracking.track()
                .event("Filters", "Filter")
                .name("Clear all")
                .value(null)
                .with(tracker);
    }

    public static void trackFormViewed(String value) {
        events.EventTracking.track()
                .event("Forms", "Form viewed")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackLocationViewed(String value) {
        events.EventTracking.track()
                .event("Location", "Location viewed")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackLogin(String value) {
        events.EventTracking.track()
                .event("Login", "Login")
                .name(value)
                .value(null)
                .with(tracker);
    }

    /**
     * Maps true to "On" and false to "Off" for the name. The Boolean is unboxed in the if, so a
     * null argument throws NullPointerException before any event is built.
     */
    public static void trackNotifications(Boolean value) {
        String state = "Off";
        if (value) {
            state = "On";
        }
        events.EventTracking.track()
                .event("Account", "Notifications")
                .name(state)
                .value(null)
                .with(tracker);
    }

    /**
     * Same On/Off mapping and null rule as trackNotifications, under action "Barcode override".
     */
    public static void trackBarcodeOverride(Boolean value) {
        String state = "Off";
        if (value) {
            state = "On";
        }
        events.EventTracking.track()
                .event("Account", "Barcode override")
                .name(state)
                .value(null)
                .with(tracker);
    }

    /**
     * Record Details group: the search-result actions except Details, each with the argument as
     * the name.
     */
    public static void trackRecordCatalog(String value) {
        events.EventTracking.track()
                .event("Record Details", "Catalog")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackRecordCheckout(String value) {
        events.EventTracking.track()
                .event("Record Details", "Checkout")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackRecordConnect(String value) {
        events.EventTracking.track()
                .event("Record Details", "Connect")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackRecordHold(String value) {
        events.EventTracking.track()
                .event("Record Details", "Hold")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackRecordReadMore(String value) {
        events.EventTracking.track()
                .event("Record Details", "Read more")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackRecordReadOnline(String value) {
        events.EventTracking.track()
                .event("Record Details", "Read online")
                .name(value)
                .value(null)
                .with(tracker);
    }

    /**
     * Related Records group: seven methods with the same actions as the search-result group, under
     * their own category.
     */
    public static void trackRelatedCatalog(String value) {
        events.EventTracking.track()
                .event("Related Records", "Catalog")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackRelatedCheckout(String value) {
        events.EventTracking.track()
                .event("Related Records", "Checkout")
                .name(value)
                .value(null)
                .with(tracker);
    }
    public static void trackRelatedConnect(String value) {
        events.EventTracking.track()
                .event("Related Records", "Connect")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackRelatedDetails(String value) {
        events.EventTracking.track()
                .event("Related Records", "Details")
                .name(value)
                .value(null)
                .with(tracker);
    }
    public static void trackRelatedHold(String value) {
        events.EventTracking.track()
                .event("Related Records", "Hold")
                .name(value)
                .value(null)
                .with(tracker);
    }
    public static void trackRelatedReadMore(String value) {
        events.EventTracking.track()
                .event("Related Records", "Read more")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackRelatedReadOnline(String value) {
        events.EventTracking.track()
                .event("Related Records", "Read online")
                .name(value)
                .value(null)
                .with(tracker);
    }

    /**
     * Records a screen view through screen(value) instead of an event. No category, name or value
     * is set, so the argument alone identifies the screen.
     */
    public static void trackEvent(String value) {
        events.EventTracking.track()
                .screen(value)
                .with(tracker);
    }

    /**
     * Loans category; renewals and returns differ only by action.
     */
    public static void trackLoanRenewed(String value) {
        events.EventTracking.track()
                .event("Loans", "Loan renewed")
                .name(value)
                .value(null)
                .with(tracker);
    }

    public static void trackLoanReturned(String value) {
        events.EventTracking.track()
                .event("Loans", "Loan returned")
                .name(value)
                .value(null)
                .with(tracker);
    }

}
