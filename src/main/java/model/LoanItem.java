/*
 * Holds one reading history entry. The constructor reads the bib id and checkout date and throws
 * JSONException when "bib" or "outDate" is missing. Title, author and item type are set afterwards
 * through the setters.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

import library.holds.HistoryItem;
import parsing.Parsing;

/**
 * A reading history entry; title, author and item type stay null until the bib lookup fills them.
 */
public class LoanItem extends HistoryItem {
    private String bibId;
    private String checkoutDate;
    private String title;
    private String author;
    private String itemType;

    public LoanItem(JSONObject json) throws JSONException {
        // The bib id is extracted from the "bib" value, and BibPageLoader matches it against
        // BibRecord ids.
        this.bibId = Parsing.extractId(json.getString("bib"));
        this.checkoutDate = Parsing.formatDate(json.getString("outDate"));
    }

    @Override
    public String getAuthor() {
        return this.author;
    }

    @Override
    public String getCheckoutDate() {
        return this.checkoutDate;
    }

    @Override
    public String getItemType() {
        return this.itemType;
    }

    @Override
    public String getLibraryDescription() {
        // Always returns null.
        return null;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public String getBibId() {
        return this.bibId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
