// Stands in for Google Maps (play-services-maps), which needs the Play services app to render.
package com.google.android.gms.maps.model;

/**
 * A point in degrees; the latitude is clamped to [-90, 90] and the longitude wrapped into
 * [-180, 180), as the real class does.
 */
public final class LatLng {

    /**
     * Unlike the real class, this lacks equals and hashCode.
     */
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        if (-180.0 <= longitude && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
