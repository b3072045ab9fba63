/*
 * Builds one book record from a JSON catalog entry by reading its title, record identifier, author
 * name, summary, id and every identifier carrying an "ISBN:" prefix. The longest ISBN becomes the
 * primary one, which is used for the cover URL and decides whether the details view gets an ISBN
 * section. The details HTML is rebuilt from the stored fields on each request, using localized
 * labels. The cover bitmap is only stored here and is set from outside. Most holding and
 * circulation accessors return a fixed null or false.
 */
package app.catalog3;

import android.graphics.Bitmap;

import app.config.BaseRecord;
import app.init.AppInitializer;
import com.oblania.stacksmobile.managers.StacksApp;
import com.stacksdiscovery.jplib.R;
import cover.CoverProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is used to hold information about an individual book.
 */
public class BookRecord extends BaseRecord {
    private String author;
    private String id;
    private String isbn;
    private String recordId;
    private String summary;
    private String title;
    /**
     * Every extracted ISBN in document order, duplicates included; the isbn field keeps only the
     * longest of them.
     */
    private List<String> isbns = new ArrayList<>();

    private Bitmap coverImage;

    public BookRecord(JSONObject json) {
        String work;
        JSONObject jsonAuthor = null;

        // optString yields an empty string for a missing key, so title, recordId, summary and id
        // are never null; author stays null when there is no author object.
        title = json.optString("title");
        recordId = json.optString("oclcterms:recordIdentifier");

        jsonAuthor = json.optJSONObject("author");
        if (jsonAuthor != null) {
            author = jsonAuthor.optString("name");
        }

        summary = json.optString("summary");
        id = json.optString("id");

        // To get the ISBN, we need to pull an array and then strip out the "ISBN:" portion
        // of the content text. We need to do this for each available ISBN.
        JSONArray isbnJSON = json.optJSONArray("dc:identifier");
        // Starting from an empty string lets the length comparison below work, and the value stays
        // empty when no ISBN is found.
        isbn = "";
        if (isbnJSON != null) {
            for (int i = 0; i < isbnJSON.length(); i++) {
                // Elements that are not objects come back null and are skipped.
                JSONObject identifierJSON = isbnJSON.optJSONObject(i);

                if (identifierJSON != null) {
                    work = identifierJSON.optString("content");
                    // A content value without the prefix, including the empty string optString
                    // gives for a missing key, comes back null and is not collected.
                    work = extractIsbn(work);
                    if (work != null) {
                        isbns.add(work);
                        // Strict less-than keeps the earlier of two equal-length ISBNs; for
                        // example, "ISBN:1234567890" followed by "ISBN:1234567890123" collects
                        // both, and the 13-character value becomes isbn.
                        if (isbn.length() < work.length()) {
                            isbn = work;
                        }
                    }
                }
            }
        }
    }

    /**
     * This is used to get the HTML to display the details of the book.
     * @return String containing an HTML presentation of the results summary
     */
    private String buildDetailsHtml() {
        // Each present section starts with two line breaks, so non-empty output begins with
        // <br><br>, and a record with no author, summary or ISBN yields an empty string.
        StringBuilder builder = new StringBuilder();

        if(author != null && !author.isEmpty()) {
            builder.append("<br><br><b>");
            builder.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_AUTHOR_LABEL));
            builder.append("</b>: ");
            builder.append(author);
        }

        if(summary != null && !summary.isEmpty()) {
            builder.append("<br><br><b>");
            builder.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_SUMMARY_LABEL));
            builder.append("</b>: ");
            builder.append(summary);
        }

        // The section is shown only when the primary isbn is non-empty, but it lists every
        // collected ISBN joined by ", ".
        if(isbn != null && !isbn.isEmpty()) {
            builder.append("<br><br><b>");
            builder.append(StacksApp.getInstance().getString(R.string.RECORD_DETAILS_ISBN_LABEL));
            builder.append("</b>: ");

            boolean first = true;
            // This local name hides the field, so the loop has to read the list through
            // this.isbns.
            String isbns = "";
            for (String iter: this.isbns) {
                if(first) {
                    first = false;
                    isbns += iter;
                } else {
                    isbns += ", " + iter;
                }

            }

            builder.append(isbns);
        }

        return(builder.toString());
    }

    /**
     * This method extracts the ISBN from the JSON returned when requesting a record from the
     * catalog.
     * @param rawValue ISBN value with the "ISBN:" prefix attached to it
     * @return ISBN without the prefix
     */
    private String extractIsbn(String rawValue) {
        int location;

        // Only the first occurrence counts and the match is case-sensitive; text after the prefix
        // is returned unchanged, so "ISBN: 123" gives " 123".
        location = rawValue.indexOf("ISBN:");
        if (location == -1) {
            return(null);
        }

        // Skips the five characters of "ISBN:".
        location += 5;
        return(rawValue.substring(location));
    }

    @Override
    public void setCoverBitmap(Bitmap bitmap) {
        coverImage = bitmap;
    }

    @Override
    public boolean isBookmarked() {
        return(false);
    }

    public boolean isHoldable() {
        return(false);
    }

    public boolean isDigital() {
        return(false);
    }

    @Override
    public Bitmap getCoverBitmap() {
        return(coverImage);
    }

    @Override
    public String getCoverUrl() {
        // A cover URL is produced only when book jackets are enabled in the app settings; only the
        // primary ISBN is passed, with the other two arguments empty.
        if (AppInitializer.getAppSettings().isBookJacketEnabled()) {
            return (CoverProvider.getCoverUrl(isbn, "", ""));
        } else {
            return(null);
        }
    }

    public String getCallNumber() {
        return(null);
    }

    public String getLocation() {
        return(null);
    }

    @Override
    public String getFormat() {
        return(null);
    }

    public List<Object> getCopies() {
        return(null);
    }

    @Override
    public String getIsbn() {
        return(isbn);
    }

    public String getPublisher() {
        return(null);
    }

    @Override
    public String getId() {
        return(id);
    }

    @Override
    public String getAuthor() {
        return(author);
    }

    @Override
    public String getDetailsHtml() {
        // Not cached; each call rebuilds the HTML from the current fields.
        return(buildDetailsHtml());
    }


    @Override
    public String getRecordId() {
        return(recordId);
    }

    @Override
    public String getTitle() {
        return(title);
    }

    public String getEdition() {
        return(null);
    }

    public List<Object> getHoldings() {
        return(null);
    }

    public boolean isRenewable() {
        return(false);
    }

    @Override
    public boolean canRequest() {
        return(true);
    }
}
