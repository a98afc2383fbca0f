/*
 * A RecyclerView that decides on each intercepted touch whether its parent may take over the
 * gesture, based on how many items the adapter holds.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollRecyclerView extends RecyclerView {

    public ScrollRecyclerView(Context context) {
        super(context);
    }

    public ScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // With more than three items the parent is told not to intercept, so this list keeps the
        // scroll; with three or fewer, or no adapter, the parent may intercept again.
        if (getAdapter() != null && getAdapter().getItemCount() > 3)
            getParent().requestDisallowInterceptTouchEvent(true);
        else
            getParent().requestDisallowInterceptTouchEvent(false);
        return super.onInterceptTouchEvent(e);
    }
}
