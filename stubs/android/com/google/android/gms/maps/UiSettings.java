package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (the Maps SDK needs Google Play services, which this host
 * lacks): the map's control switches, kept as state.
 */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
