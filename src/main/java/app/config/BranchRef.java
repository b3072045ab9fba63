/*
 * Holds a branch id and display name read from JSON; optString turns missing keys into empty
 * strings.
 */
package app.config;

import org.json.JSONObject;

public class BranchRef {

    private String branchId;
    private String branchName;

    public BranchRef(JSONObject jobj) {
         branchName = jobj.optString("branchName");
         branchId = jobj.optString("branchId");
    }

    public String getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }
}
