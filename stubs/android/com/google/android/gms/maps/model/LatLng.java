package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLng (the Maps SDK needs Google Play services, which this host
 * lacks): a point given in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
