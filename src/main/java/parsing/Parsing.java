package parsing;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for the values of the library API's JSON: record links and ISO dates.
 */
public class Parsing {

    /**
     * Returns the last path segment of a record link, for example
     * "https://host/v5/patrons/holds/123" gives "123". A value without a slash is returned as is.
     */
    public static String extractId(String link) {
        if (link == null) return null;
        int slash = link.lastIndexOf('/');
        // A trailing slash gives "", e.g. ".../holds/" yields an empty id.
        return slash < 0 ? link : link.substring(slash + 1);
    }

    /**
     * Formats an ISO date ("2016-01-04") or timestamp ("2016-01-04T12:00:00Z") as display text like
     * "January 04, 2016". Empty or unparsable input gives an empty string.
     */
    public static String formatDate(String isoDate) {
        String formatted = "";
        // The text "null" counts as missing, as a JSON null can arrive as that string.
        if (TextUtils.isEmpty(isoDate) || isoDate.equalsIgnoreCase("null")) return formatted;

        // A timestamp carries its zone and is shown in the device zone; a plain date as it is.
        SimpleDateFormat inFormatter = isoDate.contains("T")
                ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                : new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // No locale is given, so month names follow the device language.
        SimpleDateFormat outFormatter = new SimpleDateFormat("MMMM dd, yyyy");
        try {
            // "Z" and "+hh:mm" are rewritten to the "+hhmm" form the Z pattern reads, e.g.
            // "+05:30" becomes "+0530".
            Date date = inFormatter.parse(isoDate.replaceAll("Z$", "+0000")
                    .replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
            formatted = outFormatter.format(date);
        } catch (ParseException e) {
            // Do nothing
        }

        return formatted;
    }
}
