/*
 * Wraps one catalog hit, given as a JSON object, in a record the app can list, display and
 * request. The constructor copies the plain fields and keeps every ISBN, plus the longest one as
 * the key for getIsbn and the cover lookup. The summary starts out null and is filled in later by
 * parseSummary from a separate bibliographic response. Until that call, buildDetailsHtml leaves
 * the summary out. getFormat and the details view both turn material type codes into readable
 * labels through TYPE_LABELS.
 */
package app.catalog2;

import android.graphics.Bitmap;

import app.config.BaseRecord;
import app.dates.DateUtils2;
import app.init.AppInitializer;
import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;
import cover.CoverProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookRecord extends BaseRecord {
    private String titleId;
    private String title;
    private String author;
    private String publisher;
    private String publishedDate;
    private List<String> isbns = new ArrayList<String>();
    /**
     * Set by the constructor to the longest entry of the ISBN array, or to an empty string when
     * there is none; for ["0123456789", "9780123456786"] it holds the 13-character one.
     */
    protected String longestIsbn;
    private String upc;
    private String url;
    private String materialType;
    private String callNumber;
    /**
     * Stays null until something outside calls setCoverBitmap.
     */
    private Bitmap cover;
    /**
     * Stays null until parseSummary finds a matching MARC entry.
     */
    private String summary;
    private String oclcNumber;

    // MARC entry that holds the summary text
    private static String SUMMARY_ENTRY_ID = "520";

    /**
     * Read-only lookup from material type code to display label; BOOK and REGPRINT both give
     * "Book", and codes not listed here fall through in getFormat.
     */
    public static final Map<String, String> TYPE_LABELS =
            Collections.unmodifiableMap(new HashMap<String, String>() {{
                put("BOOK", "Book");
                put("REGPRINT", "Book");
                put("CR", "Continuing Resources");
                put("VISUAL", "Visual Materials");
                put("SOUNDDISC", "Audio Disc");
                put("SOUNDREC", "Sound Recording");
                put("VIDEODISC", "Video Disc");
                put("ER", "Electronic Resources");
                put("MIXED", "Mixed Materials");
                put("SERIALS", "Serial");
                put("MAP", "Map");
                put("MUSICSNDREC", "Musical Sound Recording");
                put("LGPRINT", "Large Print");
                put("DVD", "DVD");
                put("VIDEOCASS", "Videotape");
                put("AUDIO", "Audio Book");
                put("MUSIC", "Music");
            }});

    public BookRecord(JSONObject record) {
        // SirsiDynix returns header data (total hits, page, etc) as well
        // as the 'TitleInfo' / 'HitlistTitleInfo' JSONArray of SirsiDynix records.
        // A BookRecord instantiated with 'record' argument will be a single one of those

        int docNumber = record.optInt("documentNumber");
        // optString yields an empty string for a missing key, so the details view skips an absent
        // field rather than showing it.
        this.titleId = record.optString("titleID");
        this.title = record.optString("title");
        this.author = record.optString("author");
        this.publisher = record.optString("publisherName");
        this.publishedDate = DateUtils2.formatIsoDate(record.optString("datePublished"));

        JSONArray isbns = record.optJSONArray("ISBN");
        // Starting from an empty string means getIsbn and the cover lookup get "" rather than null
        // when the record has no ISBN array.
        longestIsbn = "";
        if (isbns != null) {
            for (int i = 0; i < isbns.length(); i++) {
                String isbn = isbns.optString(i);
                this.isbns.add(isbn);
                // The comparison is strict, so a later ISBN of the same length never replaces an
                // earlier one.
                if (isbn.length() > longestIsbn.length()) {
                    longestIsbn = isbn;
                }
            }
        }

        this.materialType = record.optString("materialType");
        this.callNumber = record.optString("callNumber");
        this.oclcNumber = record.optString("OCLCControlNumber");

        // Only the first UPC is kept; upc stays null when the key is absent, and an empty array
        // gives "".
        JSONArray upcs = record.optJSONArray("UPC");
        if (upcs != null) {
            this.upc = upcs.optString(0);
        }

        this.url = record.optString("url");
    }

    @Override
    public boolean canRequest() {
        return true;
    }

    public boolean isOnlineOnly() {
        return false;
    }

    public boolean isRestricted() {
        return false;
    }

    @Override
    public void setCoverBitmap(Bitmap cover) {
        this.cover = cover;
    }

    @Override
    public Bitmap getCoverBitmap() {
        return cover;
    }

    @Override
    public String getCoverUrl() {
        // Cover URLs are built only when the book jacket setting is on, and null is returned
        // otherwise. The longest ISBN, the UPC and the OCLC number are all passed so that
        // CoverProvider can choose among them.
        if (AppInitializer.getAppSettings().isBookJacketEnabled()) {
            return CoverProvider.getCoverUrl(longestIsbn, upc, oclcNumber);
        } else {
            return null;
        }
    }

    @Override
    public String getIsbn() {
        return longestIsbn;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getId() {
        return titleId;
    }

    public List<Object> getSubjects() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    public String getEdition() {
        return null;
    }

    public String getSeries() {
        return null;
    }

    public List<Object> getContributors() {
        return null;
    }

    @Override
    public String getFormat() {
        // A known code gives its label, so "REGPRINT" returns "Book"; an unknown code such as
        // "KIT" is returned as it is.
        if (TYPE_LABELS.get(materialType) != null) {
            return TYPE_LABELS.get(materialType);
        } else {
            return materialType;
        }
    }

    /**
     * Each non-empty field adds "<br><br><b>Label</b>: value" in a fixed order: author, call
     * number, publisher, date, ISBNs, format, summary. The fragment therefore always starts with
     * line breaks, and it is an empty string when every field is empty. The labels come from the
     * app's string resources.
     */
    private String buildDetailsHtml() {
        StringBuilder details = new StringBuilder();

        if (this.author != null && !this.author.isEmpty()) {
            details.append("<br><br><b>");
            details.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_AUTHOR_LABEL));
            details.append("</b>: ");
            details.append(this.author);
        }

        if (this.callNumber != null && !this.callNumber.isEmpty()) {
            details.append("<br><br><b>");
            details.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_CALL_NUM_LABEL));
            details.append("</b>: ");
            details.append(this.callNumber);
        }

        if (this.publisher != null && !this.publisher.isEmpty()) {
            details.append("<br><br><b>");
            details.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_PUBLISHER_LABEL));
            details.append("</b>: ");
            details.append(this.publisher);
        }

        if (this.publishedDate != null && !this.publishedDate.isEmpty()) {
            details.append("<br><br><b>");
            details.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_PUBLISHED_DATE_LABEL));
            details.append("</b>: ");
            details.append(this.publishedDate);
        }

        if (this.isbns != null && !this.isbns.isEmpty()) {
            details.append("<br><br><b>");
            details.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_ISBN_LABEL));
            details.append("</b>: ");
            // This local shadows the field; it joins all ISBNs with ", ", so ["A", "B"] becomes
            // "A, B".
            String isbns = "";

            boolean first = true;
            for (String isbn : this.isbns) {
                if (first) {
                    isbns += isbn;
                    first = false;
                } else {
                    isbns += ", " + isbn;
                }
            }
            details.append(isbns);
        }

        if (this.materialType != null && !this.materialType.isEmpty()) {
            details.append("<br><br><b>");
            details.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_FORMAT_LABEL));
            details.append("</b>: ");
            // Shows the mapped label from getFormat, not the raw code that the condition tests.
            details.append(this.getFormat());
        }

        // Present only after parseSummary has run for this record.
        if (this.summary != null && !this.summary.isEmpty()) {
            details.append("<br><br><b>");
            details.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_SUMMARY_LABEL));
            details.append("</b>: ");
            details.append(this.summary);
        }

        return details.toString();
    }

    @Override
    public String getDetailsHtml() {
        return buildDetailsHtml();
    }

    public String getNotes() {
        return null;
    }

    public boolean isDigital() {
        return false;
    }

    @Override
    public String getOnlineUrl() {
        // Only Electronic Resources ("ER") records expose their url; every other type returns
        // null.
        return this.materialType.equals("ER") ? url : null;
    }

    public boolean isPrintable() {
        return false;
    }

    /**
     * Walks BibliographicInfo.MarcEntryInfo in the given title JSON. If either level is missing,
     * the summary is left as it was.
     */
    public void parseSummary(JSONObject record) {
        // Takes the summary from the matching MARC entry of the title's bibliographic info
        JSONObject bibInfo = record.optJSONObject("BibliographicInfo");
        if (bibInfo != null) {
            JSONArray marcEntries = bibInfo.optJSONArray("MarcEntryInfo");
            if (marcEntries != null) {
                for (int j = 0; j < marcEntries.length(); j++) {
                    JSONObject entryObj = marcEntries.optJSONObject(j);
                    // The loop does not break, so when several entries match, the last one wins; a
                    // matching entry with no text sets the summary to "".
                    if (entryObj.optString("entryID", "").equals(BookRecord.SUMMARY_ENTRY_ID)) {
                        this.summary = entryObj.optString("text", "");
                    }
                }
            }
        }
    }
}
