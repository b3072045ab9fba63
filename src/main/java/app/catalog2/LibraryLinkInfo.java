/*
 * Extends VolumeHoldInfo with a link url, client and PIN override, letting the superclass read its
 * own fields from the same JSON first.
 */
package app.catalog2;

import org.json.JSONObject;

import library.holds.VolumeHoldInfo;

public class LibraryLinkInfo extends VolumeHoldInfo
{
    //region Private fields
    private String url;
    private String client;
    private String pinOverride;
    //endregion

    //region Constructors
    public LibraryLinkInfo(JSONObject json)
    {
        super(json);

        this.url = json.optString("url");
        this.client = json.optString("client");
        // A missing pin_override falls back to "0000". A missing url or client becomes "".
        this.pinOverride = json.optString("pin_override", "0000");
    }
    //endregion

    //region Getter methods
    public String getUrl()
    {
        return this.url;
    }

    public String getClient()
    {
        return this.client;
    }

    public String getPinOverride()
    {
        return this.pinOverride;
    }
    //endregion
}
