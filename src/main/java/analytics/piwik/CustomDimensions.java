/*
 * Checks one custom dimension and writes it onto a tracking request. Ids below 1 are logged and
 * rejected with false. Values longer than 255 characters are cut to 255, and an empty value is
 * sent as null.
 */
package analytics.piwik;

import tracking.TrackingRequest;

import app.logging.Logger;

public class CustomDimensions {
    /**
     * Id 3 yields the parameter name "dimension3".
     */
    private static String dimensionName(int dimensionId) {
        return "dimension" + String.valueOf(dimensionId);
    }

    public static boolean setDimension(TrackingRequest request,
                                       int dimensionId,
                                       String dimensionValue)
    {
        if (dimensionId < 1) {
            Logger.tag("PIWIK:CustomDimension").warn(null, "dimensionId should be great than 0 (arg: %d)", dimensionId);
            return false;
        }

        if (dimensionValue != null && dimensionValue.length() > 255) {
            dimensionValue = dimensionValue.substring(0, 255);
            Logger.tag("PIWIK:CustomDimension").info("dimensionValue was truncated to 255 chars.");
        }

        if (dimensionValue != null && dimensionValue.length() == 0)
            dimensionValue = null;

        request.setByName(dimensionName(dimensionId), dimensionValue);

        return true;
    }
}
