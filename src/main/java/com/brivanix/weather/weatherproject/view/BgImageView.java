/*
 * Image view measured as a square whose side starts as the display's height in pixels, overriding
 * the size its parent offers; setImageWidth changes that side at run time.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BgImageView extends ImageView {
    int width = 1520;

    public BgImageView(Context context) {
        super(context);
        width = getResources().getDisplayMetrics().heightPixels;
    }

    public BgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        width = getResources().getDisplayMetrics().heightPixels;
    }

    public int getImageWidth() {
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, width);
    }

    public void setImageWidth(int width) {
        // Both calls are needed: requestLayout reruns onMeasure with the new side, and invalidate
        // redraws.
        this.width = width;
        invalidate();
        requestLayout();
    }
}
