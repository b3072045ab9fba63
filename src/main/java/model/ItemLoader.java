/*
 * Collects a record id from the link of each entry in a Bundle's JSON Payload and starts fetching
 * them while it is being built. With no ids, it hands the empty list to the callback at once.
 * Otherwise a BibsRequest answers through onResponse, which parses the reply with ItemListResult
 * and reports either the items or an error message.
 */
package model;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.IsbnRecordsCallback;
import util.JsonUtils;
import parsing.Parsing;
import request2.BibsRequest;
import request2.LibraryRequest;
import ui.ViewConfig;

public class ItemLoader implements ViewConfig {

    private IsbnRecordsCallback callback;
    private ArrayList<String> links = new ArrayList<>();
    private ArrayList<Object> items = new ArrayList<>();

    public ItemLoader(Bundle msg, IsbnRecordsCallback callback) throws JSONException {
        String payload = msg.getString("Payload");

        JSONObject json = JsonUtils.parse(payload);

        this.callback = callback;

        JSONArray entryList = json.getJSONArray("entries");
        for (int i = 0; i < entryList.length(); i++) {
            JSONObject entry_json = entryList.getJSONObject(i);
            // getString throws when any entry lacks link, so the constructor fails before a
            // request starts.
            links.add(Parsing.extractId(entry_json.getString("link")));
        }
        // Runs inside the constructor. With no links, the callback fires before construction has
        // finished.
        startLoading();

        String code = json.optString("code");
        String name = json.optString("name");
    }

    private void startLoading() {
        if (links.size() > 0) {
            new BibsRequest(this, links).fetch();
        } else {
            callback.onIsbnRecords(items);
        }
    }

    @Override
    public void onResponse(LibraryRequest request, Bundle msg) {
        // Responses of any other request type are ignored, and the callback is not called for
        // them.
        if (request.getRequestType().equals(LibraryRequest.RequestType.GET_BIBS)) {
            try {
                ItemListResult result = new ItemListResult(msg);
                // Replaces the list with the fetched records.
                items = result.getItems();
                callback.onIsbnRecords(items);
            } catch (Exception e) {
                callback.onIsbnRecordsError("Unable to get the list of items.");
            }
        }
    }
}
