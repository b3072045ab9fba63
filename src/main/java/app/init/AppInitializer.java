package app.init;

import app.config.AppConfig;
import app.config.MenuEntry;
import app.constants.Flags;
import app.search2.SearchManager;
import callback.CompletionListener;
import request.BaseRequest2;
import request.EventListener;
import request.InitRequest;
import util.JsonUtils;
import callbacks2.InitCallback;
import callbacks2.LoadCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * class that handles the entire initialisation process i.e. initialise request, theme request etc.
 */

public class AppInitializer implements EventListener, LoadCallback, CompletionListener {

    /**
     * Kept from start() so image tasks can pass it to setIcon after the static start has returned.
     */
    private static Context appContext;
    private static AppConfig appSettings;
    private static InitCallback initCallback;
    /**
     * The one listener instance handed to requests, image tasks and the search manager, so every
     * callback lands on the same static state.
     */
    private static AppInitializer instance = new AppInitializer();

    /**
     * Fetches one menu icon off the main thread; onPostExecute then hands the index back so the
     * next icon is chained, giving strictly one download at a time in list order.
     */
    private static class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private int index;
        private LoadCallback listener;
        private MenuEntry item;

        public ImageLoadTask(int index, MenuEntry item, LoadCallback listener) {
            this.index = index;
            this.item = item;
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Any failure, including a bad URL or unreachable host, yields null rather than an
            // exception, so the chain of icon loads keeps going.
            try {
                URL url = new URL(item.getIconUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);

                return myBitmap;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // A failed download leaves the item's icon as it was, but the listener is still told,
            // otherwise initialisation would stall on this entry.
            if(image != null)
            {
                item.setIcon(image, appContext);
            }
            listener.onImageLoaded(index);
        }
    }

    // this is the last stage of initialisation, load the header logo
    private static void finishInit() {
        // load the actual header logo from url.
        ThemeHolder.getTheme().loadHeaderLogo(new Runnable() {
            // Runs only after the header logo load reports back, so onInitSucceeded is the very
            // last callback of a successful start.
            public void run() {
                initCallback.onInitSucceeded(); // done!
            }
        });
    }

    /**
     * Reads the current appSettings, so it fails with a NullPointerException if called before
     * applyConfig or loadSavedConfig has set it.
     */
    public static List<MenuEntry> getItems()
    {
        return appSettings.getMenuItems();
    }

    // returns all the app configuration settings in AppConfig object
    public static AppConfig getAppSettings() {
        return appSettings;
    }

    // do this first (this starts everything!)
    public static void start(InitCallback callback, Context c) {
        // temporarily keep the passed in parameter until process finishes and notify this listener of the various events.
        appContext = c;
        // The tracker is set up before the request goes out so events raised during initialisation
        // can be recorded.
        AnalyticsEvents.initTracker(c);
        initCallback = callback;

        // first step is to send our initialise request.
        startRegistration();
    }

    // check whether our saved initialisation data is valid/can be parsed and apply the settings if so
    public static boolean loadSavedConfig() {
        // check if existing payload is valid (if valid, apply settings)
        String payloadStr = PrefsStore.getPayload();
        // Null and empty both mean nothing was cached, or that decryption returned nothing; either
        // way the caller must fetch a fresh payload.
        if (payloadStr != null && payloadStr.length() != 0) {
            JSONObject rawPayload = JsonUtils.parse(payloadStr);
            if (rawPayload == null) {
                return false;
            }

            // just reload the saved settings from payload
            appSettings = new AppConfig();
            if (appSettings.reloadIls(rawPayload)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // recursively load images defined in our menu models to guarantee we have them available to use when our menu is shown
    private static void loadFirstImage() {
        // With no menu entries there are no icons to fetch, so initialisation goes straight to the
        // header logo.
        if (appSettings.getMenuItems().size() == 0) {
            finishInit();
        } else {
            // load all menu item images
            new ImageLoadTask(0, appSettings.getMenuItems().get(0), instance).execute();
        }
    }

    // once the initialise response sends through the JSONObject, we use this to figure out the global flags and various settings needed for the app to run
    private static void applyConfig(JSONObject payload) {
        // Every earlier AppConfig is dropped here; later getters see only this payload's values.
        appSettings = new AppConfig(payload); // this is the main initialisation payload - from which we extract all the needed data

        // if ebsco search is enabled, the menu images are loaded only once the search setup has finished.
        if (appSettings.isEbscoSearchEnabled()) {
            // once our ebsco profile finishes loading, we are notified by "onFinished()"
            SearchManager.setResultListener(instance);
        } else {
            // all good, now for our menu images
            loadFirstImage();
        }
    }

    // app initialisation through our own initialise request
    private static void startRegistration() {
        InitRequest initRequest = new InitRequest(instance);
        initRequest.send();
    }

    @Override
    public void onRequestComplete(BaseRequest2 request, Bundle e_data) {
        // Only the INITIALISE event drives this flow; other event types on the same listener are
        // ignored.
        if(request.getEventType() == BaseRequest2.EventType.INITIALISE) {
            onInitialise(e_data);
        }
    }

    @Override
    public void onImageLoaded(int index) {
        // Example: with 3 items, index 0 and 1 start the next task, while index 2 ends the chain
        // and calls finishInit.
        if (index + 1 < appSettings.getMenuItems().size()) {
            new ImageLoadTask(index + 1, appSettings.getMenuItems().get(index + 1), instance).execute();
        } else {
            // done loading menu item images
            finishInit();
        }
    }

    // finish loading the ebsco profile
    @Override
    public void onFinished() {
        // the ebsco profile is ready, now for our menu images
        loadFirstImage();
    }

    // called to finalise the initialisation process as a result of the success or failure of the InitRequest
    public void onInitialise(Bundle e_data) {

        // This starting value is always overwritten below, by the bundled payload or by parsing
        // the received one.
        JSONObject payload = JsonUtils.parse("{\"success\":\"false\"");

        // when the flag is set, the bundled test payload is used instead of the received one
        Boolean useTestPayload = Flags.DISABLED;
        if (useTestPayload) {
            payload = JsonUtils.parse("{\"success\":\"true\",\"theme\":{\"selectedIconColor\":\"#00ffff\",\"iconsColor\":\"#4F5456\",\"titleColor\":\"#4F5456\",\"contentColor\":\"#333333\",\"buttonsBackGroundColor\":\"#3f829d\",\"buttonsTextColor\":\"#ffffff\",\"barColor\":\"#4F5456\",\"drawerHeaderAsset\":\"https://www.city-library.example/sites/default/files/library-icon-blue.png\",\"miniLogoUrl\":\"http://mobcdn.vendor.example/owllogo/mini-library.png\",\"logoUrl\":\"http://mobcdn.vendor.example/owllogo/logo-box-library@2x.png\"},\"global\":{\"search_eds\":true,\"search_ils\":true,\"reviews\":true,\"related\":true,\"holdings\":true,\"reading_history\":true,\"fees\":true,\"holds\":true,\"items_out\":true,\"button_request_item\":true,\"button_ils_read_online\":true},\"authProvider\":{\"providerId\":\"openid-connect\",\"providerCredentials\":{\"clientId\":\"YOUR_CLIENT_ID\", \"clientSecret\":\"YOUR_CLIENT_SECRET\", \"redirectUrl\":\"https://library.university.example/openid-connect/generic\" }},\"language\": { \"lang_default\": \"ar\",\"lang_available\": [\"ar\"],\"hide_other_lang_forms\": true,\"hide_other_lang_rooms\": true,\"hide_other_lang_databases\": true,\"hide_other_lang_events\": true,\"hide_other_lang_locations\": true},\"bookJacketProvider\":{\"providerId\":\"syndetics\",\"providerCredentials\":{\"url\":\"http://origin.syndetics.com/index.php?client=YOUR_SYNDETICS_CLIENT\" }},\"reviewsProvider\":[{\"providerId\":\"dordevia\",\"providerCredentials\":{\"url\":\"http://dordevia2.btol.com/dordevia/dordevia.asmx/XmlPost\", \"userId\":\"YOUR_USER_ID\", \"password\":\"YOUR_PASSWORD\" }}],\"relatedProvider\":{\"providerId\":\"novelist\",\"providerCredentials\":{\"url\":\"http://eit.ebscohost.com/Services/NovelistSelect.asmx/SimilarTitles?prof=YOUR_PROFILE&pwd=YOUR_PASSWORD&authType=&ipprof=&isbn=\" }},\"ebscoCredentials\":{\"endPoint\":\"https://eds-api.ebscohost.com/edsapi/rest\", \"authEndPoint\":\"https://eds-api.ebscohost.com/Authservice/rest\", \"profile\":\"YOUR_PROFILE\", \"plink_authtype\":\"sso\", \"plink_custid\":\"YOUR_CUSTOMER_ID\", \"plink_groupid\":\"main\", \"search_display_eds_plink\":true, \"button_read_more\":true, \"button_read_online\":true, \"button_request_item\":true, \"button_save_list\":true, \"button_catalog\":true, \"orgId\":\"YOUR_ORG_ID\", \"research_starter_enabled\":true, \"userName\":\"YOUR_USER_NAME\", \"password\":\"YOUR_PASSWORD\"},\"stacks_search_eds_expanders_status\": true,\"stacks_search_eds_expanders\": {  \"thesaurus\": \"Thesaurus\",  \"fulltext\": \"Full Text\",  \"relatedsubjects\": \"Enhanced Subject Precision\"},\"stacks_search_eds_expanders_defaults\": [ \"fulltext\" ],\"stacks_search_eds_limiters_status\": true,\"stacks_search_eds_limiters\": {  \"FT\": \"Full Text\",  \"FR\": \"References Available\",  \"RV\": \"Peer Reviewed\",  \"FT1\": \"Library Collection\",  \"FC\": \"Catalog Only\"},\"stacks_search_eds_limiters_defaults\": [],\"menuItems\":[{\"title\":\"Search\",\"iconUrl\":\"https://dev.vendor.example/sites/all/modules/app_stacks/app_mobile/icons/search.png\",\"moduleId\":\"Search\"},{\"title\":\"My Account\",\"iconUrl\":\"https://dev.vendor.example/sites/all/modules/app_stacks/app_mobile/icons/account.png\",\"moduleId\":\"Account\"},{\"title\":\"Location\",\"iconUrl\":\"https://dev.vendor.example/sites/all/modules/app_stacks/app_mobile/icons/location.png\",\"moduleId\":\"Locations\"},{\"title\":\"Events\",\"iconUrl\":\"https://dev.vendor.example/sites/all/modules/app_stacks/app_mobile/icons/event.png\",\"moduleId\":\"Events\"},{\"title\":\"Directory\",\"iconUrl\":\"https://dev.vendor.example/sites/all/modules/app_stacks/app_mobile/icons/event.png\",\"moduleId\":\"Directory\"},{\"title\":\"Forms\",\"iconUrl\":\"https://dev.vendor.example/sites/all/modules/app_stacks/app_mobile/icons/forms.png\",\"moduleId\":\"Forms\"},{\"title\":\"Rooms\",\"iconUrl\":\"https://dev.vendor.example/sites/all/modules/app_stacks/app_mobile/icons/booking.png\",\"moduleId\":\"Rooms\"},{\"title\":\"Databases\",\"iconUrl\":\"https://dev.vendor.example/sites/all/modules/app_stacks/app_mobile/icons/database.png\",\"moduleId\":\"Databases\"},{\"title\":\"Logout\",\"iconUrl\":\"https://dev.vendor.example/sites/all/modules/app_stacks/app_mobile/icons/logout.png\",\"moduleId\":\"Logout\"}],\"branches\":[{\"branchName\":\"Main Library\",\"branchId\":\"65319\"}],\"locations\":[{\"name\":\"Sample Test Public Library\",\"branchId\":\"5\",\"website\":\"http://www.public-library.example\",\"physicalAddress\":\"100 Example St. Sampletown, United States, 00000\",\"phoneNumber\":\"(555) 010.0100\",\"faxNumber\":\"555.010.0101\",\"mailingAddress\":\"\",\"longitude\":\"-90.000000\",\"latitude\":\"35.000000\",\"hours\":[{\"label\":\"Monday\",\"value\":\"9 am to 8 pm\"},{\"label\":\"Tuesday\",\"value\":\"9 am to 8 pm\"},{\"label\":\"Wednesday\",\"value\":\"9 am to 8 pm\"},{\"label\":\"Thursday\",\"value\":\"9 am to 8 pm\"},{\"label\":\"Friday\",\"value\":\"9 am to 5 pm\"},{\"label\":\"Sunday\",\"value\":\"1 pm to 5 pm\"}] },{\"name\":\"Sample Public Library\",\"branchId\":\"3\",\"website\":\"http://www.public-library.example\",\"physicalAddress\":\"100 Example St. Sampletown, United States, 00000\",\"phoneNumber\":\"(555) 010.0100\",\"faxNumber\":\"555.010.0101\",\"mailingAddress\":\"\",\"longitude\":\"-90.000000\",\"latitude\":\"35.000000\",\"hours\":[{\"label\":\"Monday\",\"value\":\"9 am to 8 pm\"},{\"label\":\"Tuesday\",\"value\":\"9 am to 8 pm\"},{\"label\":\"Wednesday\",\"value\":\"9 am to 8 pm\"},{\"label\":\"Thursday\",\"value\":\"9 am to 8 pm\"},{\"label\":\"Friday\",\"value\":\"9 am to 5 pm\"},{\"label\":\"Saturday\",\"value\":\"9 am to 5 pm\"},{\"label\":\"Sunday\",\"value\":\"1 pm to 5 pm\"}] }],\"directory\":{\"apiPath\":\"/initialize/directory\"}, \"events\":{\"apiPath\":\"/initialize/events\"}, \"forms\":{\"apiPath\":\"/initialize/forms\"}, \"rooms\":{\"apiPath\":\"/initialize/rooms\"}, \"databases\":[{\"title\":\"Auto Repair Reference Centre\",\"shortDesc\":\"Auto Repair Reference Center contains information on most major manufacturers of domestic and imported vehicles. Database content includes...\",\"url\":\"http:\\/\\/search.ebscohost.com\\/login.aspx?authtype=ip,cpid\\u0026custid=YOUR_CUSTOMER_ID\\u0026profile=chc\"},{\"title\":\"Explora\",\"shortDesc\":\"Ensure student and educator success with EBSCO\\u2019s new interface for schools and public libraries. Designed to meet the unique needs of its users,...\",\"url\":\"https:\\/\\/www.ebscohost.com\\/us-high-schools\\/explora\"},{\"title\":\"Health Source: Consumer Edition\",\"shortDesc\":\"The richest collection of consumer health information available to libraries worldwide, topics include medical sciences, food sciences and...\",\"url\":\"http:\\/\\/search.ebscohost.com\\/login.aspx?authtype=ip,cpid\\u0026custid=YOUR_CUSTOMER_ID\\u0026profile=chc\"},{\"title\":\"Hobbies and Crafts Reference Centre\",\"shortDesc\":\"Provides comprehensive content from books and magazines for more than 140 topics in the subject areas of arts & crafts, collecting,...\",\"url\":\"http:\\/\\/search.ebscohost.com\\/login.aspx?authtype=ip,cpid\\u0026custid=YOUR_CUSTOMER_ID\\u0026profile=chc\"}], \"pushRegistrationUrl\":\"\", \"resourceFlow\":{\"flowTitle\":\"New Books\",\"items\":[{\"title\":\"Anathem\",\"upc\":\"\",\"isbn\":\"9780061474095\",\"bibId\":\"\"},{\"title\":\"Harry Potter and the sorcerer's stone\",\"upc\":\"\",\"isbn\":\"9780590353427\",\"bibId\":\"\"},{\"title\":\"Foundation's Fear\",\"upc\":\"\",\"isbn\":\"9780061056383\",\"bibId\":\"\"},{\"title\":\"Steve Jobs : the man who thought different : a biography\",\"upc\":\"\",\"isbn\":\"9781250015570\",\"bibId\":\"\"},{\"title\":\"Pineapple culture : a history of the tropical and temperate zones\",\"upc\":\"\",\"isbn\":\"9780520255135\",\"bibId\":\"\"},{\"title\":\"Banana : the fate of the fruit that changed the world\",\"upc\":\"\",\"isbn\":\"9781594630385\",\"bibId\":\"\"},{\"title\":\"Mister Orange / Truus Matti ; translated from the Dutch by Laura Watkinson\",\"upc\":\"\",\"isbn\":\"9781592701230\",\"bibId\":\"\"},{\"title\":\"Harry Potter\",\"upc\":\"\",\"isbn\":\"9781338099133\",\"bibId\":\"\"}]}}");
        }
        // Parsing of the received payload happens only when the bundled payload is not in use, so
        // the two sources never mix.
        if (!useTestPayload) {
            payload = JsonUtils.parse(e_data.getString("Payload"));
        }

        // now we check if that we actually obtain a valid payload
        if (payload == null) {
            // The error goes back through the same callback given to start(), and applyConfig is
            // skipped so no icons load.
            Bundle event = new Bundle();
            event.putString("errorCode", "Cannot generate JSON from initialisation request payload");
            initCallback.onInitFailed(event);
        } else {
            // apply all our initialised settings
            applyConfig(payload);

            // cache our initialisation response.
            PrefsStore.savePayload(e_data.getString("Payload"));

        }
    }
}
