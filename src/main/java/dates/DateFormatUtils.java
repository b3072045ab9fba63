package dates;

import com.oblania.stacksmobile.managers.StacksApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {
    /**
     * Input must be non-null. Empty input returns "", and text that neither format reads is
     * returned unchanged. The output is the full month name, a two-digit day and a four-digit year.
     */
    public static String formatDate(String dateInput) {
        if (dateInput.isEmpty()) return "";

        final String format1 = "yyyy-MM-dd";
        final String format2 = "yyyy-MM-dd'T'HH:mm:ssZ";
        final String outputFormat = "MMMM dd, yyyy";

        // SimpleDateFormat.parse does not need to consume the whole string. A timestamp therefore
        // matches the date-only format first, and its time part is dropped.
        Date date = parseDate(format1, dateInput);
        if (date == null) date = parseDate(format2, dateInput);
        if (date == null) return dateInput;

        SimpleDateFormat sdf = new SimpleDateFormat(outputFormat, StacksApp.getCurrentLocale());
        return sdf.format(date);
    }

    /**
     * Returns null instead of throwing when the text does not match the format.
     */
    public static Date parseDate(String format, String dateInput) {
        try {
            return new SimpleDateFormat(format, StacksApp.getCurrentLocale()).parse(dateInput);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses text in the same pattern that formatDate produces.
     */
    public static Date parseDefault(String dateInput) {
        try {
            return new SimpleDateFormat("MMMM dd, yyyy", StacksApp.getCurrentLocale()).parse(dateInput);
        } catch (ParseException e) {
            return null;
        }
    }
}
