package com.talvitix.chevrolet.views;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades a car page as it moves off the centre: fully shown at position 0, gone at -1 and 1 and
 * beyond.
 */
public class FadeOutCarTransformation implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
