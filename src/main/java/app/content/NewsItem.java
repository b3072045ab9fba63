/*
 * Turns a news search hit from JSON into display fields. The raw timestamp is reformatted once, at
 * construction, into locale-aware display text through the static formatDate and parseDate
 * helpers. The URL is checked and may become null.
 */
package app.content;

import com.oblania.stacksmobile.managers.StacksApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import items.RoomItem;
import util.PageMath;

import org.json.JSONObject;

public class NewsItem extends RoomItem {

    private String title;
    private String date;
    private String summary;
    private String url;
    private String language;


    public NewsItem(JSONObject jsonData) {
        title = jsonData.optString("title");
        // Formatting happens here, so getDate returns display text and the raw timestamp is not
        // kept.
        date = formatDate(jsonData.optString("date"));
        summary = jsonData.optString("summary");
        url = jsonData.optString("url");
        language = jsonData.optString("language");
        // drop the URL if it is not valid
        if (!PageMath.isValidUrl(url)) url = null;
    }

    /**
     * Null or empty input gives "". Text that does not parse with "yyyy-MM-dd HH:mm:ss" is
     * returned unchanged. A parsed value is rendered as abbreviated weekday, abbreviated month,
     * day and year in StacksApp's current locale.
     */
    public static String formatDate(String timeStamp) {
        if (timeStamp == null || timeStamp.isEmpty()) return "";
        Date date = parseDate("yyyy-MM-dd HH:mm:ss", timeStamp);
        if (date == null) return timeStamp;
        final SimpleDateFormat SDF_DISPLAYABLE = new SimpleDateFormat("EEE," +
                " MMM dd, y", StacksApp.getCurrentLocale());
        return SDF_DISPLAYABLE.format(date);
    }

    /**
     * Returns null instead of throwing on a ParseException. Each call builds its own
     * SimpleDateFormat, so no formatter instance is shared between callers.
     */
    public static Date parseDate(String format, String timeStamp) {
        try {
            return new SimpleDateFormat(format, StacksApp.getCurrentLocale()).parse(timeStamp);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public String getDate() {
        return date;
    }

    public String getLanguage() {
        return language;
    }
}
