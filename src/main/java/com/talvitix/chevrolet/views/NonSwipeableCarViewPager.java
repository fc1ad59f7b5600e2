package com.talvitix.chevrolet.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's car pager: like NonSwipeableViewPager, it turns only through the arrow
 * buttons beside it.
 */
public class NonSwipeableCarViewPager extends NonSwipeableViewPager {

    public NonSwipeableCarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
