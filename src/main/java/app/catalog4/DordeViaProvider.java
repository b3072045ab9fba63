package app.catalog4;

import org.json.JSONObject;

public class DordeViaProvider {
    private static CatalogCredentials credentials = null;

    /**
     * Values are concatenated without URL encoding. setCredentials must run first, since
     * credentials starts as null.
     */
    public static String buildQueryUrl(String isbn, String upc) {

        return credentials.getUrl() + "?userID=" + credentials.getUser() + "&password=" + credentials.getPassword() +
                "&Type=L&isbn=" + isbn + "&upc=" + upc;
    }

    public static void setCredentials(JSONObject node) {
        credentials = new CatalogCredentials(node);
    }

    static {
        new DordeViaProvider();
    }
}
