/*
 * Converts date strings with SimpleDateFormat in the app's current locale. formatIsoDate tries
 * fixed ISO-style patterns in order and renders the first match as "MMMM dd, yyyy"; parseLongDate
 * reads that long form back. The parse helpers return null instead of throwing, which is how
 * formatIsoDate moves on to the next pattern.
 */
package app.dates;

import com.oblania.stacksmobile.managers.StacksApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils2 {
    /**
     * Null or empty input gives "", and text matching no pattern comes back unchanged. A string
     * ending in a literal Z fails the first pattern, because Z there expects a numeric offset such
     * as +0000. The second pattern then matches and reads it as UTC. The millisecond forms are
     * tried next, and the date-with-offset form last.
     */
    public static String formatIsoDate(String dateString) {
        if (dateString == null || dateString.isEmpty()) {
            return "";
        }

        Date date = null;

        date = parseDateWithPattern( "yyyy-MM-dd'T'HH:mm:ssZ", dateString );

        if( date == null ) {
            date = parseUtcDateWithPattern( "yyyy-MM-dd'T'HH:mm:ss'Z'", dateString );
        }

        if( date == null ) {
            date = parseDateWithPattern( "yyyy-MM-dd'T'HH:mm:ss.SSSZ", dateString );
        }

        if( date == null ) {
            date = parseUtcDateWithPattern( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", dateString );
        }

        if( date == null ) {
            date = parseDateWithPattern( "yyyy-MM-ddZ", dateString );
        }

        if( date == null ) {
            return dateString;
        }

        SimpleDateFormat targetFormat = new SimpleDateFormat("MMMM dd, yyyy", StacksApp.getCurrentLocale());
        return targetFormat.format(date);
    }

    /**
     * This returns null when the text does not match the long format.
     */
    public static Date parseLongDate(String dateString) {
        Date date = null;
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("MMMM dd, yyyy", StacksApp.getCurrentLocale());
            date = sourceFormat.parse(dateString);
        } catch (ParseException e){
            // unparseable: return null
        }
        return date;
    }

    public static String formatNextDay(long inputTime) {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before it is widened to long.
        // The result is formatted in the default time zone.
        long nextDay = inputTime + (24 * 60 * 60 * 1000);
        SimpleDateFormat targetFormat = new SimpleDateFormat("MMMM dd, yyyy", StacksApp.getCurrentLocale());
        return targetFormat.format(new Date(nextDay));
    }

    /**
     * Unless the pattern itself parses an offset, the default time zone applies.
     */
    public static Date parseDateWithPattern(String pattern, String dateString) {
        Date date = null;
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat(pattern, StacksApp.getCurrentLocale());
            date = sourceFormat.parse(dateString);
        } catch(ParseException e) {
            // unparseable: return null
        }
        return date;
    }

    private static Date parseUtcDateWithPattern(String pattern, String dateString) {
        Date date = null;
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat(pattern, StacksApp.getCurrentLocale());
            // Patterns with a quoted 'Z' carry no zone, so UTC is set explicitly.
            sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = sourceFormat.parse(dateString);
        } catch(ParseException e) {
            // unparseable: return null
        }
        return date;
    }
}
