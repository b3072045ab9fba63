/*
 * Reads one reading-history row into display strings, reformatting the checkout date through
 * DateFormatter; the getters return what the constructor stored.
 */
package app.account4;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateFormatter;
import library.holds.HistoryItem;

public class ReadingHistoryItem extends HistoryItem {

    String checkOutDate;
    String branch;
    String author;
    String title;
    String format;

    /**
     * Uses getString for every field, so any missing key makes this constructor, and the
     * ReadingHistoryPage constructor that calls it, fail with JSONException.
     */
    public ReadingHistoryItem(JSONObject json) throws JSONException {
        // required field; throws when missing
        json.getString("BibID");
        format = json.getString("FormatDescription");
        title = json.getString("Title");
        author = json.getString("Author");
        checkOutDate = DateFormatter.formatDate(json.getString("CheckOutDate"));
        branch = json.getString("LoaningBranchName");
    }

    @Override
    public String getAuthor() {
        return author;
    }
    @Override
    public String getCheckoutDate() {
        return checkOutDate;
    }
    @Override
    public String getItemType() {
        return format;
    }
    @Override
    public String getLibraryDescription() {
        return branch;
    }
    @Override
    public String getTitle() {
        return title;
    }
}
