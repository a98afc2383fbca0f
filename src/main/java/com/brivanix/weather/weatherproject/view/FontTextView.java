/*
 * TextView that, in each of its three constructors, switches its typeface to the number_font.ttf
 * file in the app's assets.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView{
    public FontTextView(Context context) {
        super(context);
        init(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // A new Typeface is created from assets on each construction, and createFromAsset throws
        // if the file is absent.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/number_font.ttf"));
    }
}
