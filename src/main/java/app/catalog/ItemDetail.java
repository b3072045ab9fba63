/*
 * Represents one e-book checkout. The reserve id, formats, expiry and checkout date come from the
 * checkout JSON, and the title comes from a metadata request. load() stores the callback, marks
 * the item loaded and fetches metadata by reserve id. onResponse copies the title and then calls
 * that callback, so load must precede any response. The expiry date serves both as the due date
 * and as the basis for isDueToday.
 */
package app.catalog;

import android.os.Bundle;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.request2.ApiRequest;
import app.request2.RecordMetadataRequest;
import util.JsonUtils;
import callback3.ResponseCallback;
import callbacks2.LoadCallback2;
import dates.DateFormatUtils;
import library.holds.BaseLoan;

public class ItemDetail extends BaseLoan implements ResponseCallback {
    private LoadCallback2 callback;
    private boolean loaded = false;
    private String reserveId;
    /**
     * Holds only CheckoutFormat objects, in the order the JSON lists them.
     */
    private List<Object> formats;
    private String expires;
    private String checkoutDate;
    private String title;

    public ItemDetail(JSONObject checkout) {
        reserveId = checkout.optString("reserveId");
        checkout.optBoolean("isFormatLockedIn");
        formats = new ArrayList<Object>();
        JSONArray checkoutFormats = checkout.optJSONArray("formats");
        if (checkoutFormats != null) {
            for (int j = 0; j < checkoutFormats.length(); j++) {
                JSONObject format = checkoutFormats.optJSONObject(j);
                // Entries that are null or have no formatType are skipped. Example:
                // [{"formatType":"ebook-kindle"}, {}] gives one format, named "Kindle Book".
                if (format != null) {
                    String formatType = format.optString("formatType");
                    if (!formatType.isEmpty()) {
                        formats.add(new CheckoutFormat(formatType));
                    }
                }
            }
        }
        // The dates are stored already formatted; isDueToday parses expires back with
        // parseDefault, so that parser must read what formatDate writes.
        expires = DateFormatUtils.formatDate(checkout.optString("expires", ""));
        checkoutDate = DateFormatUtils.formatDate(checkout.optString("checkoutDate", ""));
    }

    private void loadMetadata(Bundle data) {
        JSONObject response = JsonUtils.toJsonObject(data.getString("Payload"));
        String error = response.optString("error");
        // The title is set only when the reply has no "error"; otherwise it stays null until a
        // later success.
        if (error == null || error.isEmpty()) {
            title = response.optString("title");
        }
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onResponse(ApiRequest request, Bundle data) {
        // Replies to other request types neither set the title nor call the callback.
        if (request.getRequestType() == ApiRequest.RequestType.RECORD_METADATA_REQUEST) {
            loadMetadata(data);
            callback.onFinish();
        }
    }

    @Override
    public String getCheckoutDate() {
        return checkoutDate;
    }

    @Override
    public String getDueDate() {
        return expires;
    }

    @Override
    public String getId() {
        return reserveId;
    }

    public String getAuthor() {
        return "";
    }

    /**
     * E-book checkouts are not lent by a branch and have no renewal counts, so these are null.
     */
    @Override
    public String getLibraryDescription() {
        return null;
    }

    @Override
    public String getRenewalsRemaining() {
        return null;
    }

    @Override
    public String getRenewals() {
        return null;
    }

    @Override
    public List<Object> getFormats() {
        return formats;
    }

    public String getSubtitle() {
        return null;
    }

    public String getPublisher() {
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isDueToday() {
        // A missing expiry, or one that cannot be parsed, counts as not due today.
        if (expires == null || expires.isEmpty()) {
            return false;
        }
        Date expiresDate = DateFormatUtils.parseDefault(expires);
        if (expiresDate == null) {
            return false;
        }
        // DateUtils.isToday compares against the device's current day in its local time zone.
        return DateUtils.isToday(expiresDate.getTime());
    }

    @Override
    public void load(LoadCallback2 cb) {
        callback = cb;
        // loaded becomes true when the request is sent, before the title arrives.
        loaded = true;
        new RecordMetadataRequest(this, reserveId).fetch();
    }
}
