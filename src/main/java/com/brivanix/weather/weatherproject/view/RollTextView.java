/*
 * A TextView that always reports itself as focused, so any behaviour gated on focus runs without
 * real focus.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RollTextView extends TextView {
    public RollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
