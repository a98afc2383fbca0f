/*
 * A LinearLayout that routes each child draw through a ViewRevealManager, with the canvas saved
 * before and restored after so the manager's changes stay limited to that one child.
 */
package com.brivanix.weather.weatherproject.circularreveal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ads.core.RevealViewGroup;
import ads.core.ViewRevealManager;

/**
 * 可以使View具有水波纹扩散的LinearLayout
 */
public class RevealLinearLayout extends LinearLayout implements RevealViewGroup {
    private ViewRevealManager revealManager;

    public RevealLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        // Set here and replaced only by a non-null value in setViewRevealManager, so drawChild
        // always has a manager to call.
        revealManager = new ViewRevealManager();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        try {
            canvas.save();
            // The boolean from transform is not used here; the method returns only what
            // super.drawChild reports.
            revealManager.transform(canvas, child);
            return super.drawChild(canvas, child, drawingTime);
        } finally {
            canvas.restore();
        }
    }

    public void setViewRevealManager(ViewRevealManager revealManager) {
        if (revealManager == null) {
            throw new NullPointerException("ViewRevealManager is null");
        }
        this.revealManager = revealManager;
    }

    @Override
    public ViewRevealManager getViewRevealManager() {
        return revealManager;
    }
}
