/*
 * Summarises a JSON reply to a renewal request: how many block rows and due-date rows it holds,
 * and the distinct messages for the block rows' error codes. The constructor walks
 * ItemsOutActionResult and ItemRenewResult, then reads BlockRows and DueDateRows independently.
 * Each of those row entries may be a JSON array or a single object, and both forms are handled.
 * Results do not change after construction.
 */
package app.account4;

import android.os.Bundle;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ils2.MessageCodes;
import json.JsonDocument;
import json.JsonDocument.JsonDocumentReader;

public class ItemRenewResponse {
    private int dueDateCount = 0;
    private int renewedCount = 0;
    /**
     * A TreeSet keeps messages sorted and drops duplicates, so two rows with the same code give
     * one message.
     */
    private Set<String> errorMessages = new TreeSet<>();

    public ItemRenewResponse(Bundle reply) throws JSONException {
        JSONObject resultObj;
        JSONArray blockArray;
        JSONArray dueDateArray;
        Object tmpObj;

        String jsonString = reply.getString("Payload");
        // With no payload every count is 0 and the message set is empty.
        if (jsonString == null) return;
        JsonDocumentReader reader = new JsonDocumentReader(jsonString);
        JsonDocument doc = reader.read();
        JSONObject rootObject = doc.getRoot();

        resultObj = rootObject.optJSONObject("ItemsOutActionResult");
        resultObj = resultObj.optJSONObject("ItemRenewResult");

        JSONObject blockRows = resultObj.optJSONObject("BlockRows");
        if (blockRows != null) {
            tmpObj = blockRows.opt("ItemRenewBlockRow");
            if (tmpObj instanceof JSONArray) {
                blockArray = (JSONArray)tmpObj;
                // renewedCount is the number of block rows, e.g. 3 for an array of three rows.
                renewedCount = blockArray.length();
                for (int i = 0; i < blockArray.length(); ++i) {
                    tmpObj = blockArray.optJSONObject(i);
                    // Each row needs a PolarisErrorCode, or getString throws. Codes without an
                    // entry in MessageCodes.MESSAGES add no message.
                    String code = ((JSONObject)tmpObj).getString("PolarisErrorCode");
                    if (MessageCodes.MESSAGES.get(code) != null) {
                        errorMessages.add(MessageCodes.MESSAGES.get(code));
                    }
                }
            } else {
                tmpObj = blockRows.optJSONObject("ItemRenewBlockRow");
                if (tmpObj != null) {
                    // A lone object counts as one block row.
                    renewedCount = 1;
                    String code = ((JSONObject)tmpObj).getString("PolarisErrorCode");
                    if (MessageCodes.MESSAGES.get(code) != null) {
                        errorMessages.add(MessageCodes.MESSAGES.get(code));
                    }
                }
            }
        }

        JSONObject dueDateRows = resultObj.optJSONObject("DueDateRows");
        if (dueDateRows != null) {
            tmpObj = dueDateRows.opt("ItemRenewDueDateRow");
            if (tmpObj instanceof JSONArray) {
                dueDateArray = (JSONArray)tmpObj;
                // dueDateCount is the number of due-date rows, e.g. 2 for a two-element array.
                dueDateCount = dueDateArray.length();
            } else  {
                tmpObj= dueDateRows.optJSONObject("ItemRenewDueDateRow");
                if (tmpObj != null) {
                    // A single object counts as one due-date row; a missing or non-object entry
                    // leaves the count at 0.
                    dueDateCount = 1;
                }
            }
        }
    }

    public Set<String> getErrorMessages() {
        return this.errorMessages;
    }

    public int getDueDateCount() {
        return this.dueDateCount;
    }

    public int getRenewedCount() {
        return this.renewedCount;
    }
}
