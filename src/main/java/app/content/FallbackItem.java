/*
 * Adapts a search hit that has no section type to the BaseRecord interface. Only title, summary
 * and URL come from the JSON. Every other getter returns a fixed empty answer, so views built on
 * BaseRecord can show the hit without image, tags or links.
 */
package app.content;

import android.graphics.Bitmap;

import java.util.List;

import app.config.BaseRecord;
import items.RoomItem.SectionType;
import util.PageMath;

import org.json.JSONObject;

public class FallbackItem extends BaseRecord {

    private String title;
    private String url;
    private String summary;

    public FallbackItem(JSONObject jsonData) {
        SectionType sectionType = SectionType.NONE;
        // With null input, title, url and summary all stay null, so getTitle and getDescription
        // return null rather than an empty string.
        if (jsonData == null) return;
        title = jsonData.optString("title");
        url = jsonData.optString("url");
        summary = jsonData.optString("summary");
        // drop the URL if it is not valid
        if (!PageMath.isValidUrl(url)) url = null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Exposes the JSON "summary" under BaseRecord's description name.
     */
    @Override
    public String getDescription() {
        return summary;
    }

    @Override
    public String getUrl() {
        return url;
    }


    /**
     * This record has no image, details or extra data. Every such getter returns false or null,
     * and setCoverBitmap ignores its argument.
     */
    @Override
    public boolean hasImage() {
        return false;
    }

    @Override
    public boolean hasDetails() {
        return false;
    }

    @Override
    public boolean isExternal() {
        return false;
    }

    @Override
    public Bitmap getCoverBitmap() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getDetail() {
        return null;
    }

    @Override
    public void setCoverBitmap(Bitmap bitmap) {

    }

    @Override
    public String getLocation() {
        return null;
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public List<Object> getTags() {
        return null;
    }

    @Override
    public String getPhone() {
        return null;
    }

    /**
     * Uses the same URL as getUrl, so it is null whenever the constructor's check rejected it.
     */
    @Override
    public String getDetailUrl() {
        return url;
    }

    @Override
    public String getDate() {
        return null;
    }

    @Override
    public String getCategory() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public List<Object> getLinks() {
        return null;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }
}
