/*
 * Builds tracking requests for three kinds of hit: events, page views and site searches. A factory
 * holds one base TrackingRequest, and each builder it hands out makes a new TrackingRequest from
 * that base before setting its own parameters. Callers set options through the chained setters,
 * then call dispatch, which builds the request and passes it to a RequestSink unless the build
 * returned null. Page views can also carry custom variables and custom dimensions, and the
 * dimensions are written through CustomDimensions.
 */
package analytics.piwik;

import tracking.RequestSink;
import tracking.TrackingRequest;

import static tracking.TrackingParameter.ACTION_NAME;
import static tracking.TrackingParameter.EVENT_ACTION;
import static tracking.TrackingParameter.EVENT_CATEGORY;
import static tracking.TrackingParameter.EVENT_NAME;
import static tracking.TrackingParameter.EVENT_VALUE;
import static tracking.TrackingParameter.SCREEN_SCOPE_CUSTOM_VARIABLES;
import static tracking.TrackingParameter.SEARCH_CATEGORY;
import static tracking.TrackingParameter.SEARCH_KEYWORD;
import static tracking.TrackingParameter.SEARCH_NUMBER_OF_HITS;
import static tracking.TrackingParameter.URL_PATH;

import java.util.HashMap;
import java.util.Map;

public class TrackingRequestFactory {
    /**
     * Base request shared by every builder this factory creates. A null constructor argument is
     * replaced by a new TrackingRequest.
     */
    protected final TrackingRequest tracker;

    private TrackingRequestFactory() {
        this(null);
    }

    private TrackingRequestFactory(TrackingRequest tracker) {
        this.tracker = tracker == null ? new TrackingRequest() : tracker;
    }

    /* region Factories */

    public static TrackingRequestFactory create() {
        // Each call gives a factory with its own new base request.
        return new TrackingRequestFactory();
    }

    /**
     * The builder keeps a reference to this factory and reads its base request only when
     * buildRequest runs, not at creation.
     */
    public EventTracking newEventTracking(String category, String action) {
        return new EventTracking(this, category, action);
    }

    public PageViewTracking newPageViewTracking(String pageUrl) {
        return new PageViewTracking(this, pageUrl);
    }

    public SearchTracking newSearchTracking(String keyword) {
        return new SearchTracking(this, keyword);
    }

    /* endregion */

    /* region Implementation */

    abstract static class TrackingBase {
        private final TrackingRequestFactory factory;

        TrackingBase(TrackingRequestFactory factory) {
            this.factory = factory;
        }

        /**
         * Returns the request to send, or null to make dispatch send nothing.
         */
        public abstract TrackingRequest buildRequest();

        /**
         * Returns the factory's base request itself, and subclasses build a new TrackingRequest
         * from it before adding their own parameters.
         */
        TrackingRequest newBaseRequest() {
            return factory.tracker;
        }

        public void dispatch(RequestSink sink) {
            TrackingRequest request = buildRequest();
            // A null build result, such as a page view without a URL, never reaches the sink.
            if (request == null) return;

            sink.send(request);
        }
    }

    public static class SearchTracking extends TrackingBase {
        private final String searchKeyword;
        private String searchCategory;
        private Integer searchHits;

        SearchTracking(TrackingRequestFactory factory, String keyword) {
            super(factory);
            this.searchKeyword = keyword;
        }

        @Override
        public TrackingRequest buildRequest() {
            // Keyword and category are passed on as they stand, null included.
            TrackingRequest request =
                    new TrackingRequest(newBaseRequest())
                            .set(SEARCH_KEYWORD, this.searchKeyword)
                            .set(SEARCH_CATEGORY, this.searchCategory);

            // The hit count goes on only when one was given, through the integer setter.
            if (this.searchHits != null) {
                request.setInteger(SEARCH_NUMBER_OF_HITS, this.searchHits);
            }

            return request;
        }

        public SearchTracking setSearchCategory(String searchCategory) {
            this.searchCategory = searchCategory;
            return this;
        }

        public SearchTracking setSearchHits(Integer searchHits) {
            this.searchHits = searchHits;
            return this;
        }
    }

    public static class EventTracking extends TrackingBase {
        private final String eventCategory;
        private final String eventAction;
        private String eventName;
        private String urlPath;
        /**
         * Boxed, so null means no event value was set.
         */
        private Float eventValue;

        EventTracking(TrackingRequestFactory factory, String eventCategory, String eventAction) {
            super(factory);
            this.eventCategory = eventCategory;
            this.eventAction = eventAction;
        }

        @Override
        public TrackingRequest buildRequest() {
            // Path, category, action and name are passed on as they stand, null included.
            TrackingRequest request =
                    new TrackingRequest(newBaseRequest())
                            .set(URL_PATH, urlPath)
                            .set(EVENT_CATEGORY, this.eventCategory)
                            .set(EVENT_ACTION, this.eventAction)
                            .set(EVENT_NAME, this.eventName);

            // The value goes on only when set, through the float setter.
            if (this.eventValue != null) {
                request.setFloat(EVENT_VALUE, this.eventValue);
            }

            return request;
        }

        public EventTracking setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public EventTracking setEventValue(Float eventValue) {
            this.eventValue = eventValue;
            return this;
        }
    }

    public static class PageViewTracking extends TrackingBase {
        private final String pageUrl;
        private final CustomVariables customVariables = new CustomVariables();
        /**
         * Dimension id mapped to value. Each entry is written through
         * CustomDimensions.setDimension, which rejects ids below 1 and shortens values over 255
         * characters.
         */
        private final Map<Integer, String> customDimensions = new HashMap<>();
        private String actionName;

        PageViewTracking(TrackingRequestFactory factory, String pageUrl) {
            super(factory);
            this.pageUrl = pageUrl;
        }

        @Override
        public TrackingRequest buildRequest() {
            // A page view needs a URL. Without one nothing is built, and dispatch sends nothing.
            if (pageUrl == null) return null;

            final TrackingRequest request =
                    new TrackingRequest(newBaseRequest())
                            .set(URL_PATH, pageUrl)
                            .set(ACTION_NAME, this.actionName);

            // The custom-variable parameter is added only when at least one variable is held, so
            // an empty JSON object is never set.
            if (this.customVariables.count() > 0) {
                request.set(SCREEN_SCOPE_CUSTOM_VARIABLES, this.customVariables.toString());
            }

            // The boolean from setDimension is ignored, so a rejected id just leaves that
            // dimension off the request.
            for (Map.Entry<Integer, String> entry : this.customDimensions.entrySet()) {
                CustomDimensions.setDimension(request, entry.getKey(), entry.getValue());
            }

            return request;
        }
    }
}
