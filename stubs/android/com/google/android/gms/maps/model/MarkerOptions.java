package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions (the Maps SDK needs Google Play services, which this
 * host lacks): where a marker stands and its icon.
 */
public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
