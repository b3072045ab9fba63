/*
 * Builds cover image URLs from the config that configure stores, so configure must run first; the
 * isbn value gets "/LC.GIF" appended.
 */
package data.config;

import org.json.JSONObject;

public class CoverUrls
{
    private static LibraryConfig config;

    public static String buildCoverUrl(String isbn13, String upc, String oclc)
    {
        return config.getUrl() + "?client=" + config.getClient() + "&isbn=" +
            isbn13  + "/LC.GIF&upc=" + upc + "&oclc=" + oclc;
    }

    public static void configure(JSONObject serverConfig)
    {
        config = new LibraryConfig(serverConfig);
    }
}
