/*
 * Describes one e-book or audiobook checkout format. It is built either from a format id, with the
 * display name looked up in FORMAT_LABELS, or from a JSON format object that supplies the id, the
 * name and an ISBN. getMediaLabel maps a format id to the category "ebook" or "audio" and
 * remembers the result.
 */
package app.catalog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.MediaTypeInfo;

public class CheckoutFormat extends MediaTypeInfo {
    /**
     * Example: "ebook-kindle" is named "Kindle Book". An id missing from this map, such as
     * "ebook-pdf-open", keeps the id itself as its name.
     */
    static final Map<String, String> FORMAT_LABELS = Collections.unmodifiableMap(new HashMap<String, String>() {{
        put("ebook-epub-adobe", "Adobe EPUB eBook");
        put("ebook-overdrive", "OverDrive Read");
        put("ebook-epub-open", "Open EPUB eBook");
        put("audiobook-mp3", "OverDrive MP3 Audiobook");
        put("audiobook-overdrive", "OverDrive Listen");
        put("ebook-kindle", "Kindle Book");
        put("magazine-overdrive", "OverDrive Magazine");
    }});
    /**
     * Covers more ids than FORMAT_LABELS, so some formats have a category but no friendly name.
     */
    static final Map<String, String> FORMAT_CATEGORIES = Collections.unmodifiableMap(new HashMap<String, String>() {{
        put("ebook-epub-adobe", "ebook");
        put("ebook-overdrive", "ebook");
        put("ebook-epub-open", "ebook");
        put("audiobook-mp3", "audio");
        put("audiobook-overdrive", "audio");
        put("ebook-kindle", "ebook");
        put("ebook-pdf-adobe", "ebook");
        put("ebook-pdf-open", "ebook");
        put("audiobook-wma", "audio");
        put("magazine-overdrive", "ebook");
    }});

    private String id;
    private String name;
    private String category;
    private String isbn;

    public CheckoutFormat(String formatId) {
        id = formatId;
        if (FORMAT_LABELS.containsKey(formatId)) {
            name = FORMAT_LABELS.get(formatId);
        }
        else {
            name = formatId;
        }
    }

    /**
     * This path never sets category, and isbn stays null unless an identifier of type "ISBN" is
     * present.
     */
    public CheckoutFormat(JSONObject format) {
        id = format.optString("id");
        name = format.optString("name");
        JSONArray identifiers = format.optJSONArray("identifiers");
        if (identifiers != null) {
            for (int j = 0; j < identifiers.length(); j++) {
                JSONObject identifier = identifiers.optJSONObject(j);
                // If several identifiers are ISBNs, the last one wins.
                if (identifier.optString("type").equals("ISBN")) {
                    isbn = identifier.optString("value");
                }
            }
        }
    }

    @Override
    public String getMediaKey() {
        return id;
    }

    @Override
    public String getMediaTitle() {
        return name;
    }

    @Override
    public String getMediaType() {
        return null;
    }

    /**
     * The category is looked up from the argument, not from this format's own id. The field is
     * updated only on a match; an unknown id returns "" and leaves the earlier category in place.
     */
    @Override
    public String getMediaLabel(String mediaType) {
        if (FORMAT_CATEGORIES.containsKey(mediaType)) {
            category = FORMAT_CATEGORIES.get(mediaType);
            return category;
        }
        else {
            return "";
        }
    }

    public String getIsbn() {
        return isbn;
    }
}
