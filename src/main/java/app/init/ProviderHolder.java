/*
 * Keeps one PassInfo, built from wallet JSON, in a static field; each getter reads from it, so
 * setConfig must run before any of them.
 */
package app.init;

import app.config.PassInfo;

import org.json.JSONObject;

public class ProviderHolder {

    private static PassInfo config;

    public static void setConfig(JSONObject walletData) {
        config = new PassInfo(walletData);
    }

    public static String getClassId() {
        return config.getClassId();
    }

    public static String getIssuerName() {
        return config.getIssuerName();
    }

    public static String getProgramName() {
        return config.getProgramName();
    }

}
