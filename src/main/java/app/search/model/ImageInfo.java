/*
 * Holds the Size and Target strings of one image entry, each empty when its key is absent.
 */
package app.search.model;

import org.json.JSONObject;

public class ImageInfo {
    private String size;
    private String target;

    public ImageInfo(JSONObject img) {
        size = img.optString("Size");
        target = img.optString("Target");
    }

    public String getSize() {
        return size;
    }

    public String getTarget() {
        return target;
    }
}
