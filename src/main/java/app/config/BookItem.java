/*
 * Builds a book record from one JSON object, reading its title, ISBN, UPC, bib id and an optional
 * jacket URL. It exposes them through the BaseRecord accessors. The cover bitmap starts unset and
 * is filled only through setCoverBitmap. Format, author, holdability and the other catalog-detail
 * accessors are never parsed and return null or false, so callers must handle those values.
 */
package app.config;

import android.graphics.Bitmap;

import java.util.List;

import org.json.JSONObject;

import app.init.AppInitializer;
import cover.CoverProvider;
import util.PageMath;

public class BookItem extends BaseRecord {
    private Bitmap cover;
    private String title;
    private String isbn;
    private String upc;
    private String coverUrl;
    private String bibId;

    public BookItem(JSONObject jobject) {
        title = jobject.optString("title");
        // The ISBN is normalized once here, so getIsbn and the cover fallback in getCoverUrl both
        // see the normalized form.
        isbn = PageMath.normalizeIsbn(jobject.optString("isbn"));
        upc = jobject.optString("upc");
        bibId = jobject.optString("bibId");
        // Optional: Get the cover if it exists.
        coverUrl = jobject.optString("bookJacket", "");
    }

    @Override
    public void setCoverBitmap(Bitmap coverBitmap) {
        this.cover = coverBitmap;
    }

    @Override
    public String getCoverUrl() {
        // An empty or invalid stored jacket URL falls back to a URL that CoverProvider builds from
        // the ISBN and UPC, but only when the app settings enable book jackets; otherwise the
        // empty result means no cover is fetched. For example, a record without bookJacket has
        // coverUrl "", which takes the fallback path.
        if (coverUrl.isEmpty() || ! PageMath.isValidUrl(coverUrl)) {
            if (AppInitializer.getAppSettings().isBookJacketEnabled())
                return CoverProvider.getCoverUrl(isbn, upc, "");
            // If covers are disabled, don't fetch bookJackets
            else {
                return "";
            }
        }
        else
            return coverUrl;
    }

    @Override
    public Bitmap getCoverBitmap() {
        return cover;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getIsbn() {
        return isbn;
    }

    @Override
    public String getId() {
        return bibId;
    }

    /**
     * None of the accessors from here down read the JSON, so each returns a fixed null or false
     * whatever the record holds.
     */
    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public String getAuthor() {
        return null;
    }

    public String getEdition() {
        return null;
    }

    public String getPublisher() {
        return null;
    }

    @Override
    public String getSubtitle(){ return null; }
    public List<Object> getSubjects(){ return null; }

    @Override
    public String getDescription(){ return null; }
    public String getLink(){ return null; }
    public List<Object> getItems(){ return null; }
    public String getCallNumber(){ return null; }

    public boolean isHoldable(){ return false; }
    @Override
    public boolean isAvailable() {
        return false;
    }
    public boolean isOnShelf() {
        return false;
    }
    public boolean isReserved() {
        return false;
    }
    public boolean isRenewable() { return false; }
}
