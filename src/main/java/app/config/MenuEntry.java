/*
 * Describes one main-menu (drawer) entry parsed from JSON and turns its moduleId into behavior:
 * createFragment picks the screen, getLocalizedTitle picks the string resource, isSupported
 * filters known modules, and openLink handles the two link types. Several branches depend on the
 * login state in AccountSession and on app-settings flags, so one entry can open a different
 * screen or show a different title before and after sign-in. setIcon keeps the bitmap and also
 * writes a PNG copy whose path is saved in PrefsStore under the module id.
 */
package app.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.oblania.stacksmobile.activities.MainActivity;
import com.stacksdiscovery.jplib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

import app.account3.AccountTabsFragment;
import app.account3.LoginFragment;
import app.fragments.AboutFragment;
import app.fragments.FormsListFragment;
import app.fragments.ResultsSearchFragment;
import app.fragments.RoomsListFragment;
import app.init.AppInitializer;
import app.init.PrefsStore;
import app.search3.SearchFragment;
import items.DatabasesParser;
import items.DirectoryParser;
import items.EventsParser;
import items.NewsParser;
import items.RoomItem;
import account.AccountSession;
import app.locations.LocationsTabsFragment;
import util.PageMath;

/**
 * This handles Menu entries that load/use a fragment.  The main menu (drawer) items.
 */
public class MenuEntry {
    /**
     * Every dispatch method compares this id case-sensitively. A missing moduleId becomes "",
     * which matches no branch, so createFragment returns null, the title is "" and isSupported is
     * false.
     */
    private String moduleId;
    private String iconUrl;
    private Bitmap icon;
    private String title;
    /**
     * Used only for androidAppLink entries and handed to PageMath.openUrl.
     */
    private String androidBundleId;
    private String webUrl;

    public MenuEntry(JSONObject jobject) {
        moduleId = jobject.optString("moduleId");
        iconUrl = jobject.optString("iconUrl");
        title = jobject.optString("title");
        androidBundleId = jobject.optString("androidBundleId");
        // Read from the snake_case key web_url, unlike the camelCase keys above.
        webUrl = jobject.optString("web_url");
    }

    /**
     * Writes a new uniquely named file in the app's external Pictures directory on each call,
     * named with moduleId as the prefix. File.createTempFile requires that prefix to be at least
     * three characters long.
     */
    private void saveIconToFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String prefix = moduleId;
        String suffix = ".png";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The icon field must already be set; setIcon assigns it before calling this method.
        icon.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        File destination = null;
        try {
            destination = File.createTempFile(prefix, suffix, dir);
            FileOutputStream fos = new FileOutputStream(destination);
            fos.write(bytes.toByteArray());
            fos.close();
            // The path is stored only after the write and close succeed; an IOException skips this
            // step and is swallowed, so the previous stored path stays.
            PrefsStore.putValue(moduleId, destination.toString());
        } catch (IOException ioex) {
        }
    }

    /**
     * The branches are checked in order. Account splits three ways on login state and
     * canUseIlsAccountFeatures, and any id with no matching branch yields null.
     */
    public Fragment createFragment(Context context) {
        Fragment fragMenuEntry;

        if (moduleId.equals("Search")) {
            fragMenuEntry = SearchFragment.newInstance();
        }
        else if (moduleId.equals("Account") && !AccountSession.isLoggedIn()) {
            // A logged-out user who picks Account gets the login screen.
            fragMenuEntry = LoginFragment.newInstance();
        }
        else if (moduleId.equals("Account") && AccountSession.isLoggedIn() && AppInitializer.getAppSettings().canUseIlsAccountFeatures()) {
              Boolean isEBook = false;
            // false selects the library-account tabs; the EbookAccount branch below passes true to
            // the same fragment.
            fragMenuEntry = AccountTabsFragment.newInstance(isEBook);
        }
        else if (moduleId.equals("EbookAccount") && AccountSession.isLoggedIn() && AppInitializer.getAppSettings().isEbookEnabled()) {
            Boolean isEBook = true;
            fragMenuEntry = AccountTabsFragment.newInstance(isEBook);
        }
        else if (moduleId.equals("Account") && AccountSession.isLoggedIn() && !AppInitializer.getAppSettings().canUseIlsAccountFeatures()) {
            // A logged-in user who cannot use library-account features is signed out, the drawer
            // is rebuilt and the login screen is shown. The context must be a MainActivity for the
            // cast to work.
            AccountSession.signOut();
            ((MainActivity)context).refreshNavigationDrawer();
            fragMenuEntry = LoginFragment.newInstance();
        }
        else if (moduleId.equals("Locations")) {
            fragMenuEntry = LocationsTabsFragment.newInstance();
        }
        else if (moduleId.equals("Directory")) {
            // Directory, Events, News and Databases all share ResultsSearchFragment, each paired
            // with its section type and matching parser.
            fragMenuEntry = ResultsSearchFragment.newInstance(RoomItem.SectionType.DIRECTORY, new DirectoryParser());
        }
        else if (moduleId.equals("Events")) {
            fragMenuEntry = ResultsSearchFragment.newInstance(RoomItem.SectionType.EVENTS, new EventsParser());
        }
        else if (moduleId.equals("Forms")) {
            fragMenuEntry = FormsListFragment.newInstance();
        }
        else if (moduleId.equals("Rooms")) {
            fragMenuEntry = RoomsListFragment.newInstance();
        }
        else if (moduleId.equals("News")) {
            fragMenuEntry = ResultsSearchFragment.newInstance(RoomItem.SectionType.NEWS, new NewsParser());
        }
        else if (moduleId.equals("About")) {
            fragMenuEntry = AboutFragment.newInstance();
        }
        else if (moduleId.equals("Databases")) {
            fragMenuEntry = ResultsSearchFragment.newInstance(RoomItem.SectionType.DATABASES, new DatabasesParser());
        }
        else if (moduleId.equals("Logout")) {
            // Logout signs out first, then either hides the toolbar, when the global flag is set,
            // or refreshes the drawer. Both paths cast the context to MainActivity.
            AccountSession.signOut();
            boolean hideOnLogout = AppInitializer.getAppSettings().isGlobalFlagEnabled();
            if (hideOnLogout)
                ((MainActivity)context).hideToolbar();
            else
                ((MainActivity)context).refreshNavigationDrawer();
            fragMenuEntry = LoginFragment.newInstance();
        }
        else {
            // Link entries land here too; they are opened through openLink instead of a fragment.
            fragMenuEntry = null;
        }
        return fragMenuEntry;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getModuleId() {
        return moduleId;
    }

    // This keeps Menu entries localized in this Class
    public String getLocalizedTitle(Context context) {
        // These branches mirror createFragment, so each title matches the screen that entry opens.
        // For example, a logged-in Account entry without library-account features shows the logout
        // title, because choosing it signs the user out.
        if (moduleId.equals("Search")) {
            return context.getString(R.string.MENU_SEARCH);
        }
        else if (moduleId.equals("Account") && !AccountSession.isLoggedIn()) {
            return context.getString(R.string.MENU_ACCOUNT_LOGIN);
        }
        else if (moduleId.equals("Account") && AccountSession.isLoggedIn() && AppInitializer.getAppSettings().canUseIlsAccountFeatures()) {
            return context.getString(R.string.MENU_ACCOUNT);
        }
        else if (moduleId.equals("Account") && AccountSession.isLoggedIn() && !AppInitializer.getAppSettings().canUseIlsAccountFeatures()) {
            return context.getString(R.string.MENU_LOGOUT);
        }
        else if (moduleId.equals("EbookAccount") && AccountSession.isLoggedIn() && AppInitializer.getAppSettings().isEbookEnabled() ) {
            // Returns the ebook-account title only when logged in with ebooks enabled; otherwise
            // this entry falls through to "".
            return context.getString(R.string.MENU_E_ACCOUNT);
        }
        else if (moduleId.equals("Locations")) {
            return context.getString(R.string.MENU_LOCATIONS);
        }
        else if (moduleId.equals("Directory")) {
            return context.getString(R.string.MENU_DIRECTORY);
        }
        else if (moduleId.equals("Events")) {
            return context.getString(R.string.MENU_EVENTS);
        }
        else if (moduleId.equals("Forms")) {
            return context.getString(R.string.MENU_FORMS);
        }
        else if (moduleId.equals("Rooms")) {
            return context.getString(R.string.MENU_ROOMS);
        }
        else if (moduleId.equals("News")) {
            return context.getString(R.string.MENU_NEWS);
        }
        else if (moduleId.equals("About")) {
            return context.getString(R.string.MENU_ABOUT);
        }
        else if (moduleId.equals("Databases")) {
            return context.getString(R.string.MENU_DATABASES);
        }
        else if (moduleId.equals("Logout")) {
            return context.getString(R.string.MENU_LOGOUT);
        }
        // Use incoming title instead of hardcoding title for these menu entries
        else if (moduleId.equals("androidAppLink") || moduleId.equals("webLink")) {
            // Link entries show the title from the JSON instead of a string resource.
            return title;
        }
        else {
            return "";
        }
    }

    public boolean isEbookAccount() {
        return moduleId.equals("EbookAccount");
    }

    public boolean isLinkType() {
        return moduleId.equals("androidAppLink") || moduleId.equals("webLink");
    }

    public boolean isLogout() {
        return moduleId.equals("Logout");
    }

    /**
     * Every module listed here is supported whatever the login state; the visible label and the
     * screen still depend on the checks in the methods above.
     */
    public Boolean isSupported() {
        if (moduleId.equals("Search")) {
            return true;
        }
        else if (moduleId.equals("Account") ) {
            return true;
        }
        else if (moduleId.equals("EbookAccount") ) {
            return true;
        }
        else if (moduleId.equals("Locations")) {
            return true;
        }
        else if (moduleId.equals("Directory")) {

            return true;
        }
        else if (moduleId.equals("Events")) {

            return true;
        }
        else if (moduleId.equals("Forms")) {

            return true;
        }
        else if (moduleId.equals("Rooms")) {

            return true;
        }
        else if (moduleId.equals("News")) {

            return true;
        }
        else if (moduleId.equals("About")) {
            return true;
        }
        else if (moduleId.equals("Databases")) {
            return true;
        }
        else if (moduleId.equals("androidAppLink")) {
            return true;
        }
        else if (moduleId.equals("webLink")) {
            return true;
        }
        else if (moduleId.equals("Logout")) {
            return true;
        }
        // Any other module id, including "", is unsupported.
        return false;
    }

    /**
     * Opens app links through PageMath.openUrl with the bundle id. A web link opens only when its
     * URL passes PageMath.isValidUrl; any other module does nothing.
     */
    public void openLink(Context context) {
            if (moduleId.equals("androidAppLink")) {
                PageMath.openUrl(context, androidBundleId);

            }
            else if (moduleId.equals("webLink") && PageMath.isValidUrl(webUrl )){
                // ACTION_VIEW with the parsed URI lets the system pick the app that handles the
                // link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                context.startActivity(intent);
            }
    }

    public void setIcon(Bitmap icon, Context context) {
        // The field is assigned before saving because saveIconToFile reads it, and the context
        // supplies the external files directory.
        this.icon = icon;
        this.saveIconToFile(context);
    }
}
