package app.init;

import app.config.LibraryBranch;
import util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocationsConfig {

    private static LocationsConfig instance = new LocationsConfig();
    private static List<LibraryBranch> items = new ArrayList<>();

    public static List<LibraryBranch> getItems() {
        return items;
    }

    /**
     * Replaces the items of an earlier load. The hide flag can be true only with settings loaded,
     * so matchesLanguage then has a default language to fall back on.
     */
    public static void loadItems( JSONArray jsObjects ) {
        items.clear();
        for ( int i=0; i < jsObjects.length(); i++ ) {
            JSONObject obj = JsonUtils.getJsonObject(jsObjects, i);
            LibraryBranch branch = new LibraryBranch( obj );
            if ( FeatureFlags.hideOtherLangLocations() ) {
                if ( FeatureFlags.matchesLanguage( branch.getLanguage() ) ) {
                    items.add( branch );
                }
                continue;
            }
            items.add(branch);
        }
    }
}
