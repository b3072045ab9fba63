package app.config;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import callbacks2.LoadCallback2;

/**
 * A record of any source (discovery, e-books, the ILSs, content lists), as the result lists, the
 * record tabs and the router use it. Each source's record overrides what it has; the rest reads as
 * null, false or an empty list here.
 */
public abstract class BaseRecord {

    // Set on the research starters that come with discovery results.
    private boolean related = false;

    /**
     * Used as each cover's content description in the title flow.
     */
    public abstract String getTitle();

    /**
     * A non-null bitmap tells the cover flow the cover is settled, so it starts no download. The
     * placeholder counts as settled.
     */
    public abstract Bitmap getCoverBitmap();

    /**
     * The cover flow calls this on the main thread with either the downloaded cover or the
     * placeholder.
     */
    public abstract void setCoverBitmap(Bitmap bitmap);

    /**
     * The title as the details screen shows it; the plain title unless a record adds to it.
     */
    public String getTitleLine() {
        return getTitle();
    }

    public String getAuthor() {
        return null;
    }

    /**
     * The author line of a result row; the single author unless a record lists several.
     */
    public String getAuthors() {
        // Delegates, so a record that overrides only getAuthor gets the same value here.
        return getAuthor();
    }

    public String getIsbn() {
        return null;
    }

    public String getId() {
        return null;
    }

    /**
     * The id the provider knows the record by (holds, holdings, checkouts); the plain id unless a
     * record keeps another one.
     */
    public String getRecordId() {
        // Follows getId, so overriding getId alone changes both.
        return getId();
    }

    public String getDescription() {
        return null;
    }

    public String getFormat() {
        return null;
    }

    public String getDetailsHtml() {
        return null;
    }

    /**
     * Shown in the result row after the publication info (e.g. the publication type or media type).
     */
    public String getExtraInfo() {
        return null;
    }

    public String getPublicationInfo() {
        return null;
    }

    public String getCoverUrl() {
        return null;
    }

    /**
     * The image a preview opens; the cover unless a record has a separate image.
     */
    public String getImageUrl() {
        return getCoverUrl();
    }

    public String getUrl() {
        return null;
    }

    // The links behind the Catalog, Connect, Online and Read buttons.
    public String getCatalogUrl() {
        return null;
    }

    public String getConnectUrl() {
        return null;
    }

    public String getOnlineUrl() {
        return null;
    }

    public String getReadUrl() {
        return null;
    }

    /**
     * The details screen's Read button; the same link as the result row's Read button unless a
     * record has its own.
     */
    public String getReadOnlineUrl() {
        return getReadUrl();
    }

    /**
     * A new list on each call, so callers get an empty list rather than null and can add to it.
     */
    public List<Object> getFormats() {
        return new ArrayList<>();
    }

    public List<Object> getSamples() {
        return new ArrayList<>();
    }

    /**
     * True for discovery records, which are placed on hold and located by their accession number.
     */
    public boolean isLinkable() {
        return false;
    }

    public boolean isAvailable() {
        return false;
    }

    public boolean canRequest() {
        return false;
    }

    public boolean isBookmarked() {
        return false;
    }

    public boolean isFullText() {
        return false;
    }

    /**
     * Reports the flag setRelated stores; false until set.
     */
    public boolean isResearchStarter() {
        return related;
    }

    public void setRelated(boolean related) {
        this.related = related;
    }

    /**
     * False while a record still has details to fetch; records that come complete are loaded.
     */
    public boolean isLoaded() {
        return true;
    }

    /**
     * Fetches what the record lacks, availability included, then tells the callback.
     */
    public void load(LoadCallback2 callback) {
        // Runs the availability-free load, so a record that overrides only that method still loads
        // through here.
        loadWithoutAvailability(callback);
    }

    /**
     * Fetches the record's details without availability, then tells the callback; a record with
     * nothing to fetch reports at once.
     */
    public void loadWithoutAvailability(LoadCallback2 callback) {
        // Reports synchronously, before the call returns. The callback must not be null.
        callback.onFinish();
    }

    // Further details a record may have (the internal search's app.content.FallbackItem and
    // some catalog records override them); none by default.
    public boolean hasImage() { return false; }
    public boolean hasDetails() { return false; }
    public boolean isExternal() { return false; }
    public boolean isExpanded() { return false; }
    public boolean isSelected() { return false; }
    public String getSubtitle() { return null; }
    public String getDetail() { return null; }
    /**
     * Falls back to getUrl, so a record with a URL has a detail URL too.
     */
    public String getDetailUrl() { return getUrl(); }
    public String getDate() { return null; }
    public String getCategory() { return null; }
    public String getLocation() { return null; }
    public String getEmail() { return null; }
    public String getPhone() { return null; }
    public List<Object> getTags() { return new ArrayList<>(); }
    public List<Object> getLinks() { return new ArrayList<>(); }
}
