package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small helpers shared by pages, records and menu entries: links, ISBNs and map look-ups.
 */
public class PageMath {

    /**
     * Opens the installed app with the given package id, or its store page when it is not
     * installed. Nothing happens when neither can be opened.
     */
    public static void openUrl(Context context, String packageId) {
        if (packageId == null || packageId.length() == 0) {
            return;
        }
        // Null when the package is not installed or has no launchable activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageId);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
        }
        // Needed because context need not be an Activity; starting from another context without
        // this flag fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Without a store app the market address has no handler; the exception is swallowed so
            // nothing happens.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * True for a well-formed web address; false for null or empty text.
     */
    public static boolean isValidUrl(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        // matches requires the whole text to be an address, not just to contain one.
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Keeps only the digits and the check character X, e.g. "978-0-06-147409-5" gives
     * "9780061474095".
     */
    public static String normalizeIsbn(String isbn) {
        if (isbn == null) {
            return null;
        }
        StringBuilder normalized = new StringBuilder();
        for (char c : isbn.toCharArray()) {
            // isDigit also accepts non-ASCII digits, which are kept as they are.
            if (Character.isDigit(c)) {
                normalized.append(c);
            } else if (c == 'x' || c == 'X') {
                // An x is kept wherever it appears, not only in the check position, and lower case
                // becomes X.
                normalized.append('X');
            }
        }
        return normalized.toString();
    }

    /**
     * True for a scanned library card number: digits, optionally between the start and stop
     * characters (A-D) of a Codabar code, e.g. "A21234000567890B".
     */
    public static boolean isValidBarcode(String text) {
        // Start and stop characters are each optional and accepted in either case, so "A123" and
        // "123b" also pass.
        return text != null && text.matches("[A-Da-d]?[0-9]+[A-Da-d]?");
    }

    /**
     * The card number of a scanned code without its Codabar start and stop characters.
     */
    public static String extractBarcode(String text) {
        // text must not be null. Every non-digit is removed, not just the first and last
        // characters.
        return text.replaceAll("[^0-9]", "");
    }

    /**
     * The first key mapped to value, or null when no entry holds it.
     */
    public static Object keyForValue(Map<?, ?> map, Object value) {
        if (map == null) {
            return null;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // A null value matches an entry mapped to null. With several matches, the map's
            // iteration order decides which key comes back.
            if (value == null ? entry.getValue() == null : value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The string members of a JSON object, in the object's order; empty for null.
     */
    public static HashMap<String, String> toMap(JSONObject json) {
        // LinkedHashMap keeps the order of json.keys() though the declared type is HashMap.
        // Numbers and booleans become their text.
        HashMap<String, String> map = new LinkedHashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    /**
     * The entries of a JSON array as strings; empty for null.
     */
    public static List<String> toStringList(JSONArray json) {
        List<String> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        for (int i = 0; i < json.length(); i++) {
            // Non-string entries become their text; nested arrays and objects become JSON text.
            list.add(json.optString(i));
        }
        return list;
    }

    /**
     * Told when the user confirms a dialog from showConfirmDialog; it dismisses the dialog itself.
     */
    public interface ConfirmListener<T> {
        void onConfirm(T dialog);
    }

    /**
     * Asks a yes/no question; the cancel button just closes the dialog.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, String cancelButton,
                                         String confirmButton, final ConfirmListener<DialogInterface> listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(confirmButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog stays open until the listener dismisses it.
                        listener.onConfirm(dialog);
                    }
                })
                .show();
    }

    /**
     * Entries shown on one page of a paged list.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Reads the whole stream as UTF-8 text and closes it. An IO failure gives what was read up to
     * that point.
     */
    public static String readStream(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int read;
            // read gives -1 only at end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
        } finally {
            try {
                // The stream is closed even after a read failure.
                in.close();
            } catch (IOException e) {
            }
        }
        try {
            // Decoded once at the end, so a multi-byte character split across two 4096-byte reads
            // still decodes correctly.
            return out.toString("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return out.toString();
        }
    }

    /**
     * Zero-based index of the first entry of a one-based page: page 2 gives 30.
     */
    public static int startIndex(int page, int total) {
        // Page 1 gives 0. Page 0 or below gives a negative index.
        return (page - 1) * PAGE_SIZE;
    }

    /**
     * Zero-based index of the last entry of a one-based page, capped at the last entry: page 2 of
     * 45 gives 44. An empty list gives -1.
     */
    public static int endIndex(int page, int total) {
        // Page 1 of 45 gives 29. A page past the end, such as page 3 of 45, gives 44, before its
        // start of 60, so slice returns an empty list.
        return Math.min(page * PAGE_SIZE, total) - 1;
    }

    /**
     * The entries from start to end, both included; empty when end is before start.
     */
    public static <T> List<T> slice(List<T> items, int start, int end) {
        if (end < start) {
            // subList(0, 0) is valid even on an empty list, so the start index is never checked
            // here.
            return items.subList(0, 0);
        }
        // start must be 0 or more and end below the size, or subList throws. The result is a view
        // backed by items.
        return items.subList(start, end + 1);
    }

    /**
     * The page after page; paging wraps, so after the last page comes page 1.
     */
    public static int nextPage(int page, int total) {
        // With a total of 0 there is one page, so the next page is always 1.
        return page >= lastPage(total) ? 1 : page + 1;
    }

    /**
     * The page before page; from page 1 it wraps to the last page.
     */
    public static int previousPage(int page, int total) {
        return page <= 1 ? lastPage(total) : page - 1;
    }

    private static int lastPage(int total) {
        // Ceiling division: 45 gives (45 + 29) / 30 = 2, 60 gives 2, 61 gives 3. A total of 0
        // still gives one page.
        return Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /**
     * The current time in whole seconds since the epoch (token lifetimes are given in seconds).
     */
    public static long now() {
        // Integer division drops the milliseconds; it never rounds up.
        return System.currentTimeMillis() / 1000;
    }
}
