/*
 * Builds a lookup URL from the stored credentials plus the given ISBN and UPC. setCredentials must
 * run first, because buildQueryUrl dereferences the static credentials, which start as null.
 */
package app.catalog4;

import org.json.JSONObject;

import dordevia.DordeViaCredentials;

public class DordeViaProvider {
    private static DordeViaCredentials credentials = null;

    public static String buildQueryUrl(String isbn, String upc) {

        return credentials.getServiceUrl() + "?userID=" + credentials.getUserId() + "&password=" + credentials.getPassword() +
                "&Type=L&isbn=" + isbn + "&upc=" + upc;
    }

    public static void setCredentials(JSONObject node) {
        credentials = new DordeViaCredentials(node);
    }

    static {
        new DordeViaProvider();
    }
}
