/*
 * Represents an e-book hold. The reserve id, queue position and expiry date come from the hold
 * JSON, and the title comes from a later metadata request. load() stores the callback, marks the
 * item loaded and fetches metadata by reserve id. onResponse then copies the title and calls that
 * callback. load must therefore run before a metadata response arrives, or the callback is still
 * null when onResponse uses it.
 */
package app.catalog;

import android.os.Bundle;

import org.json.JSONObject;

import app.request2.ApiRequest;
import app.request2.RecordMetadataRequest;
import util.JsonUtils;
import callback3.ResponseCallback;
import callbacks2.LoadCallback2;
import dates.DateFormatUtils;

public class HoldItem extends library.holds.HoldItem implements ResponseCallback {
    private String reserveId;
    private String holdListPosition;
    private String holdExpires;
    private LoadCallback2 callback;
    private String title;
    private boolean loaded = false;

    public HoldItem(JSONObject hold) {
        reserveId = hold.optString("reserveId");
        // The default "" keeps the queue position non-null when the key is missing.
        holdListPosition = hold.optString("holdListPosition", "");
        JSONObject actions = hold.optJSONObject("actions");
        if (actions != null) {
            hold.optJSONObject("checkout");
        }
        holdExpires = DateFormatUtils.formatDate(hold.optString("holdExpires", ""));
    }

    private void loadMetadata(Bundle data) {
        JSONObject response = JsonUtils.toJsonObject(data.getString("Payload"));
        // The title is taken only when the reply has no "error"; otherwise it stays as it was,
        // which is null before the first success.
        String error = response.optString("error");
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
        // Responses to other request types are ignored and the callback is not called.
        if (request.getRequestType() == ApiRequest.RequestType.RECORD_METADATA_REQUEST) {
            loadMetadata(data);
            callback.onFinish();
        }
    }

    @Override
    public String getId() {
        return reserveId;
    }

    public String getFormat() {
        return null;
    }

    @Override
    public String getAvailableExpires() {
        return holdExpires;
    }

    @Override
    public String getQueuePosition() {
        return holdListPosition;
    }

    public String getAuthor() {
        return "";
    }

    /**
     * E-book holds have no pickup branch and no status text of their own.
     */
    @Override
    public String getPickupLibrary() {
        return null;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public boolean isSuspended() {
        return false;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public boolean isCheckedOut() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void load(LoadCallback2 cb) {
        callback = cb;
        // The item is marked loaded as soon as the request is sent, so isLoaded is true before the
        // title arrives.
        loaded = true;
        new RecordMetadataRequest(this, reserveId).fetch();
    }
}
