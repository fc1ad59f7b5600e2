package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps' MapsInitializer (the Maps SDK needs Google Play services, which this
 * host lacks). The stand-in map classes need no setting up, so initialize has nothing to do.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
