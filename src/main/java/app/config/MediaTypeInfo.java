/*
 * An abstract description of a media type whose subclasses supply its key, title, type and labels.
 */
package app.config;

import com.stacksdiscovery.jplib.R;

public abstract class MediaTypeInfo {
    public abstract String getMediaLabel(String mediaKey);
    public abstract String getMediaKey();
    public abstract String getMediaTitle();
    public abstract String getMediaType();

    /**
     * Maps the strings "video", "audio" and "ebook" to their drawables; string switches are
     * case-sensitive.
     */
    public int getIconResource(String mediaType) {

        switch (mediaType) {
            case "video":
                return R.drawable.video_thumbnail_icon;
            case "audio":
                return R.drawable.audio_listen;
            case "ebook":
                return R.drawable.book_icon;
        }

       // Any other media type returns 0, meaning no icon. A null mediaType throws from the string
       // switch before it gets here.
       return 0;
    }
}
