// Stands in for Google Maps (play-services-maps), which needs the Play services app to render.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * The stand-in map needs no set-up: initialize always succeeds (0, ConnectionResult.SUCCESS).
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return 0;
    }
}
