/*
 * Reads the issuerName, classId and programName strings from a non-null JSON object, each empty
 * when its key is missing, and exposes them through getters.
 */
package app.config;

import org.json.JSONObject;

public class PassInfo {

    private String issuerName, classId, programName;

    public PassInfo(JSONObject passInfo) {
        issuerName = "";
        classId = "";
        programName = "";
        issuerName = passInfo.optString("issuerName");
        classId = passInfo.optString("classId");
        programName = passInfo.optString("programName");
    }

    public String getClassId() {
        return classId;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public String getProgramName() {
        return programName;
    }
}
