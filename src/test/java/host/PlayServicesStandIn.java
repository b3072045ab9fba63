package host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the Google Play services app on the device (a host program this machine lacks). The Play services
 * library (GoogleApiAvailability, which MainActivity.isPlayServicesAvailable asks) finds out whether that app is
 * there in one place, GooglePlayServicesUtilLight.isGooglePlayServicesAvailable: it looks the app up in the package
 * manager, checks it is signed by Google, recent enough and enabled. No package here can carry Google's signature,
 * so that lookup answers as it does on a device with current Play services: SUCCESS. Everything above it (the
 * library's GoogleApiAvailability and the app's own check and its error dialog) runs as written. A Robolectric
 * shadow, registered for every run and test in src/test/resources/robolectric.properties. The setting
 * -Dstacks.playservices=missing makes it answer as a device without the Play services app: SERVICE_MISSING.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class PlayServicesStandIn {

    /**
     * minApkVersion is ignored. The setting is read on every call, so it can be changed between
     * checks within one run.
     */
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return "missing".equals(System.getProperty("stacks.playservices")) ? ConnectionResult.SERVICE_MISSING
                : ConnectionResult.SUCCESS;
    }
}
