package com.talvitix.chevrolet.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pulsing rings behind the car picture: the pulsator4droid library's PulsatorLayout, under
 * the app's package.
 */
public class PulsatorLayout extends pl.bclogic.pulsator4droid.library.PulsatorLayout {

    public PulsatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
