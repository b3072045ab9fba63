/*
 * Counts how many hold cancellations in a JSON reply succeeded and how many failed. The
 * constructor reads the Payload string and walks HoldRequestCancelResult and
 * HoldRequestCancelRows. It then classifies each HoldRequestCancelRow by its ReturnCode, and the
 * two getters report the resulting counts.
 */
package app.account4;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import json.JsonDocument;
import json.JsonDocument.JsonDocumentReader;

public class HoldCancelResponse {
    private int successCount = 0;
    private int failureCount = 0;

    public HoldCancelResponse(Bundle reply) {
        JSONObject resultObj;
        JSONArray cancelResultArray;
        Object tmpObj;

        String jsonString = reply.getString("Payload");
        // With no payload both counts stay 0.
        if (jsonString == null) return;
        JsonDocumentReader reader = new JsonDocumentReader(jsonString);
        JsonDocument doc = reader.read();
        JSONObject rootObject = doc.getRoot();

        resultObj = rootObject.optJSONObject("HoldRequestCancelResult");
        resultObj = resultObj.optJSONObject("HoldRequestCancelRows");
        if (resultObj != null) {
            tmpObj = resultObj.opt("HoldRequestCancelRow");
            //  Could return an array or a single object.
            if (tmpObj instanceof JSONArray) {
                cancelResultArray = (JSONArray) tmpObj;
                // For rows with ReturnCode 0, 0 and 5 this gives successCount 2 and failureCount
                // 1.
                for (int i = 0; i < cancelResultArray.length(); i++) {
                    tmpObj = cancelResultArray.optJSONObject(i);
                    if (isSuccess((JSONObject) tmpObj)) {
                        ++successCount;
                    } else {
                        ++failureCount;
                    }
                }
            } else {
                // optJSONObject yields null for anything that is not an object, so a missing row
                // leaves both counts at 0.
                tmpObj = resultObj.optJSONObject("HoldRequestCancelRow");
                if (tmpObj != null) {
                    if (isSuccess((JSONObject) tmpObj)) {
                        ++successCount;
                    } else {
                        ++failureCount;
                    }
                }
            }

        }
        return;
    }

    private boolean isSuccess(JSONObject holdResult) {
        // optInt returns 0 when ReturnCode is absent, so a row without it counts as a success.
        int returnCode = holdResult.optInt("ReturnCode");
        return returnCode == 0;
    }


    public int getSuccessCount() {
        return successCount;
    }

    public int getFailureCount() {
        return failureCount;
    }
}
