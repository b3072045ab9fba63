package app.init;

import app.config.ThemeColors;
import util.JsonUtils;

import org.json.JSONObject;

/**
 * @class Houses global theme configuration settings which can be accessed by any class
 */

public class ThemeHolder {

    private static ThemeColors theme;

    static {
        new ThemeHolder();
    }

    // we need to instantiate our theme instance from the payload before its used elsewhere!
    public static void parseTheme(JSONObject jsonObject) {
        // A missing or unparsable "theme" entry falls back to default colours, so getTheme never
        // returns null once this has run.
        try {
            theme = new ThemeColors(JsonUtils.parse(jsonObject.optString("theme")));
        } catch (Exception e) {
            theme = new ThemeColors();
        }
    }

    /**
     * Null until parseTheme has been called.
     */
    public static ThemeColors getTheme() {
        return theme;
    }
}
