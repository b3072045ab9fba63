package app.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {

    /*
    * Format a date string to readable
    * */
    public static String formatDate(String date) {
        String formatted = "";  // No format, show nothing

        // Null or empty input yields an empty string, never null.
        if (TextUtils.isEmpty(date)) return formatted;

        // A "/Date(...)/" string is treated as Microsoft format; anything else is parsed as ISO.
        if (date.contains("Date")) {
            // Microsoft Date
            formatted = formatMsDate(date);
        } else {
            // ISO date
            formatted = formatIsoDate(date);
        }

        return formatted;
    }

    public static String formatMsDate(String msDate) {
        String formatted = "";
        if (TextUtils.isEmpty(msDate) || msDate.equalsIgnoreCase("null")) return formatted;

        // Throw out the symbols for parsing
        msDate = msDate.replace("/Date(", "");
        msDate = msDate.replace(")/", "");

        // Example: "/Date(1000+0100)/" is stripped to "1000+0100", split into "1000" and "0100",
        // giving zone "GMT+0100". Without a sign the zone is plain "GMT".
        String timezone = "";
        String[] dates = msDate.split("[+-]");
        // Check for the timezone
        if (msDate.contains("+")) {
            timezone = "+" + dates[1];
        } else if (msDate.contains("-")) {
            timezone =  "-" + dates[1];
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(dates[0]));
        SimpleDateFormat msFormatter = new SimpleDateFormat("MMMM dd, yyyy");
        String gmt = "GMT" + timezone;
        msFormatter.setTimeZone(TimeZone.getTimeZone(gmt));
        formatted = msFormatter.format(c.getTime());

        return formatted;
    }

    /**
     * Format an iso date string into one like: January 04, 2016
     * */
    public static String formatIsoDate(String isoDate) {

        String formatted = "";
        if (TextUtils.isEmpty(isoDate) || isoDate.equalsIgnoreCase("null")) return formatted;

        // Clean up the iso date
        isoDate = isoDate.replace("T", " ");
        // Adds a fraction when none is present, so the pattern below still matches input like
        // "yyyy-MM-ddTHH:mm:ss".
        if (!isoDate.contains(".")) {
            isoDate += ".0";
        }

        SimpleDateFormat inFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outFormatter = new SimpleDateFormat("MMMM dd, yyyy");
        // Unparseable input leaves the result as an empty string.
        try {
            Date date = inFormatter.parse(isoDate);
            formatted = outFormatter.format(date);
        } catch (ParseException e) {
            // Do nothing
        }

        return formatted;
    }

    /**
     * Get the current date and time as a string
     * Format: yyyy-MM-ddTHH:mm:ss -> 2015-11-02T11:11:00
     * */
    public static String currentTimestamp() {
        Date date = new Date();
        // No zone or milliseconds are written; the time is in the device time zone.
        SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        return isoFormatter.format(date);
    }

    /**
     * Parsing a date given in a specific format
     * ex) December 25, 2015
     * */
    public static Date parseDate(String strDate) {
        // Returns null when the string does not match "MMMM dd, yyyy".
        Date date = null;
        SimpleDateFormat isoFormatter = new SimpleDateFormat("MMMM dd, yyyy");
        try {
            date = isoFormatter.parse(strDate);
        } catch (ParseException e) {
            // Do nothing
        }

        return date;
    }
}
