package com.talvitix.chevrolet.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws the app's Font Awesome icon glyphs (the *_icon strings), with Font Awesome
 * 4.7 from assets/fonts.
 */
public class FontAwesomeTextView extends TextView {

    public FontAwesomeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf"));
    }
}
