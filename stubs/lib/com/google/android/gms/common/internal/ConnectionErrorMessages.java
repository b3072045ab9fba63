// Stand-in for Play services' ConnectionErrorMessages (the texts shown when Play services is
// missing, out of date or disabled). The served play-services-base 18.3.0 keeps this class
// internal under another name, so no served version offers it by this name; this one gives the
// same texts from the library's own string resources.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionErrorMessages {

    private ConnectionErrorMessages() {
    }

    public static String getErrorMessage(Context context, int errorCode) {
        Resources resources = context.getResources();
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                return resources.getString(com.google.android.gms.base.R.string.common_google_play_services_install_text, appName);
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return resources.getString(com.google.android.gms.base.R.string.common_google_play_services_update_text, appName);
            case ConnectionResult.SERVICE_DISABLED:
                return resources.getString(com.google.android.gms.base.R.string.common_google_play_services_enable_text, appName);
            case ConnectionResult.SERVICE_INVALID:
                return resources.getString(com.google.android.gms.base.R.string.common_google_play_services_unsupported_text, appName);
            case ConnectionResult.SERVICE_UPDATING:
                return resources.getString(com.google.android.gms.base.R.string.common_google_play_services_updating_text, appName);
            default:
                return resources.getString(com.google.android.gms.common.R.string.common_google_play_services_unknown_issue, appName);
        }
    }

    public static String getErrorDialogButtonMessage(Context context, int errorCode) {
        Resources resources = context.getResources();
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                return resources.getString(com.google.android.gms.base.R.string.common_google_play_services_install_button);
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return resources.getString(com.google.android.gms.base.R.string.common_google_play_services_update_button);
            case ConnectionResult.SERVICE_DISABLED:
                return resources.getString(com.google.android.gms.base.R.string.common_google_play_services_enable_button);
            default:
                return resources.getString(android.R.string.ok);
        }
    }
}
