/*
 * A ListView that measures as tall as its rows need.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NewsListView extends ListView {
    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec holds its mode in the top two bits, so the size is shifted right by two
        // to fit; AT_MOST lets ListView add up its rows' heights.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
