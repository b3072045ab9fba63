/*
 * Turns one catalog row from a JSON payload into a displayable record: the constructor copies and
 * cleans each field, then builds an HTML details string once from the cleaned values, so the
 * getters return stored values without rereading the JSON. Author, ISBN, OCLC and UPC that come
 * back as the literal text "null" become empty strings, and a web link that fails URL validation
 * is blanked. The material code is kept raw and mapped to a display name through the shared table
 * only when asked. A cover bitmap can be attached later, and the cover URL depends on an app
 * setting.
 */
package app.account4;

import android.graphics.Bitmap;

import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.config.BaseRecord;
import app.init.AppInitializer;
import cover.CoverProvider;
import util.PageMath;

public class BibRecord extends BaseRecord
{
    /**
     * Read with optInt, so a missing Position becomes 0; SearchResultsPage uses it to work out the
     * current page and the range shown in its summary.
     */
    private int position;
    private String controlNumber;
    private String title;
    private String isbn;
    private String author;
    private String description;
    /**
     * Holds the raw PrimaryTypeOfMaterial code, not its display name; getExtraInfo maps it through
     * materialTypes.
     */
    private String materialType;
    /**
     * HTML built once in the constructor by buildDetails and returned as is by getDetailsHtml.
     */
    private String details;
    private String callNumber;
    private String publisher;
    private String publicationDate;
    private String summary;
    private String oclc;
    private String upc;
    private String webLink;

    /**
     * Maps the payload's PrimaryTypeOfMaterial code to a display name; getExtraInfo returns
     * null for a code not listed.
     */
    public static final Map<String, String> materialTypes = Collections.unmodifiableMap(
            new HashMap<String, String>() {{
                // Keys are code strings as they appear in the payload, so a code absent here, such
                // as "29", looks up to null.
                put("Keyword", "KW");
                put("1", "Book");
                put("2", "Printed or Manuscript Music");
                put("3", "Cartographic Material");
                put("4", "Visual Materials");
                put("5", "Sound Recording");
                put("6", "Electronic Resources");
                put("7", "Archival Mixed Materials");
                put("8", "Serial");
                put("9", "Printed Music");
                put("10", "Manuscript Music");
                put("11", "Printed Cartographic Material");
                put("12", "Manuscript Cartographic Material");
                put("13", "Map");
                put("14", "Globe");
                put("15", "Manuscript Material");
                put("16", "Projected Medium");
                put("17", "Motion Picture");
                put("18", "Video Recording");
                put("19", "Two Dimensional Non-projected Graphic");
                put("20", "Three Dimensional Object");
                put("21", "Musical Sound Recording");
                put("22", "Nonmusical Sound Recording");
                put("23", "Kit");
                put("24", "Periodical");
                put("25", "Newspaper");
                put("26", "Microform");
                put("27", "Large Print");
                put("28", "Braille");
                put("33", "DVD");
                put("34", "Videotape");
                put("35", "Music CD");
                put("36", "eBook");
                put("37", "Audio Book");
            }
    });

    /**
     * Stays null until setCoverBitmap is called; nothing in this class loads it.
     */
    private Bitmap cover;

    public BibRecord(JSONObject json) {
        position = json.optInt("Position");
        controlNumber = json.optString("ControlNumber");
        title = json.optString("Title");
        author = json.optString("Author");
        // optString can hand back the literal text "null", so author is reset to empty and
        // getAuthor returns an empty string instead.
        if (author.equals("null")) author = "";
        publisher = json.optString("Publisher");
        publicationDate = json.optString("PublicationDate");
        isbn = json.optString("ISBN", "");
        // The "null" check runs on the normalized value, so getIsbn, the details and the cover
        // lookup all see the same cleaned string.
        isbn = PageMath.normalizeIsbn(isbn);
        if (isbn.equals("null")) isbn = "";
        description = json.optString("Description");
        materialType = json.optString("PrimaryTypeOfMaterial");
        callNumber = json.optString("CallNumber");
        summary = json.optString("Summary");

        // OCLC and UPC are blanked the same way because both go to CoverProvider alongside the
        // ISBN.
        oclc = json.optString("OCLC");
        if (oclc.equals("null")) oclc = "";
        upc = json.optString("UPC");
        if (upc.equals("null")) upc = "";

        webLink = json.optString("WebLink");
        // A link that fails PageMath.isValidUrl becomes empty rather than being kept.
        if (!PageMath.isValidUrl(webLink)) webLink = "";

        // Must stay last: buildDetails reads every field set above, and its format line calls
        // getExtraInfo, which needs materialType.
        details = buildDetails();
    }

    /**
     * Each field that is non-null, non-empty and not the text "null" adds a segment of two line
     * breaks, a bold localized label, a colon and the value, in a fixed order: author, call
     * number, summary, publisher, publication date, ISBN, format, description. For example, with
     * only author and ISBN set the result holds exactly those two segments and starts with
     * "<br><br><b>"; with nothing set it is an empty string.
     */
    private String buildDetails() {
        StringBuilder details = new StringBuilder();
        if (author != null && !author.isEmpty() && !author.equals("null"))
            details.append("<br><br><b>").append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_AUTHOR_LABEL)).append("</b>: ").append(author);
        if (callNumber != null && !callNumber.isEmpty() && !callNumber.equals("null"))
            details.append("<br><br><b>").append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_CALL_NUM_LABEL)).append("</b>: ").append(callNumber);
        if (summary != null && !summary.isEmpty() && !summary.equals("null"))
            details.append("<br><br><b>").append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_SUMMARY_LABEL)).append("</b>: ").append(summary);
        if (publisher != null && !publisher.isEmpty() && !publisher.equals("null"))
            details.append("<br><br><b>").append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_PUBLISHER_LABEL)).append("</b>: ").append(publisher);
        if (publicationDate != null && !publicationDate.isEmpty() && !publicationDate.equals("null"))
            details.append("<br><br><b>").append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_PUBLISHED_DATE_LABEL)).append("</b>: ").append(publicationDate);
        if (isbn != null && !isbn.isEmpty() && !isbn.equals("null"))
            details.append("<br><br><b>").append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_ISBN_LABEL)).append("</b>: ").append(isbn);
        // The test is on the raw code, but the value shown is the display name returned by
        // getExtraInfo.
        if (materialType != null && !materialType.isEmpty() && !materialType.equals("null"))
            details.append("<br><br><b>").append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_FORMAT_LABEL)).append("</b>: ").append(getExtraInfo());
        if (description != null && !description.isEmpty() && !description.equals("null"))
            details.append("<br><br><b>").append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_DESCRIPTION_LABEL)).append("</b>: ").append(description);

        return details.toString();
    }

    @Override
    public void setCoverBitmap(Bitmap cover)
    {
        this.cover = cover;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Fixed answers: by these flags a search record is not digital, renewable or holdable.
     */
    public boolean isDigital() {
        return false;
    }

    public boolean isRenewable() {
        return false;
    }

    public boolean isHoldable() {
        return false;
    }

    @Override
    public Bitmap getCoverBitmap() {
        return cover;
    }

    @Override
    public String getCoverUrl() {
        // Returns null whenever book jackets are disabled in the app settings; otherwise
        // CoverProvider builds the URL from the ISBN, UPC and OCLC, any of which may be empty
        // after the constructor's cleanup.
        if (AppInitializer.getAppSettings().isBookJacketEnabled()) {
            return CoverProvider.getCoverUrl(isbn, upc, oclc);
        } else {
            return null;
        }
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

    public List<Object> getSubjects() {
        return null;
    }

    @Override
    public String getIsbn() {
        return isbn;
    }

    @Override
    public String getOnlineUrl() {
        // Empty when the payload's link failed PageMath.isValidUrl.
        return webLink;
    }

    public String getNotes() {
        return null;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getDetailsHtml() {
        return details;
    }

    @Override
    public String getId() {
        // The control number serves as the record's id.
        return controlNumber;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getExtraInfo() {
        // Returns null when the code is not a key of materialTypes, including an empty code.
        return materialTypes.get(this.materialType);
    }

    public List<Object> getContributors() {
        return null;
    }

    public boolean isHiddenFromSearch() {
        return false;
    }

    @Override
    public boolean canRequest() {
        return true;
    }
}
