package com.talvitix.chevrolet.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for Font Awesome 5 Free Regular icon glyphs. That font is not in this tree, so it draws
 * with Font Awesome 4.7 from assets/fonts; version 5 kept the 4.7 code points of the icons both
 * have.
 */
public class FontAwesome5FreeRegularTextView extends TextView {

    public FontAwesome5FreeRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf"));
    }
}
