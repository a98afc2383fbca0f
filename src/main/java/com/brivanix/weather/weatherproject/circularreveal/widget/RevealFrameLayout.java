/*
 * A FrameLayout that lets a ViewRevealManager reshape the canvas before each child is drawn, so a
 * child can be clipped to a growing reveal shape. Each child draw is wrapped in save, transform,
 * draw and restore, and the manager can be replaced through the setter or read through the
 * RevealViewGroup getter.
 */
package com.brivanix.weather.weatherproject.circularreveal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ads.core.RevealViewGroup;
import ads.core.ViewRevealManager;

/**
 * 可以使View具有水波纹扩散的FrameLayout
 */
public class RevealFrameLayout extends FrameLayout implements RevealViewGroup {
    /**
     * Created by the three-argument constructor, which the other two constructors chain to, and
     * replaced only with a non-null value, so drawChild never needs a null check.
     */
    private ViewRevealManager revealManager;

    public RevealFrameLayout(Context context) {
        this(context, null);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        revealManager = new ViewRevealManager();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean needsRedraw = false;
        try {
            // Saving first lets the restore in finally undo whatever clip or matrix the manager
            // applies, so the next child starts from an untouched canvas even if drawing throws.
            canvas.save();
            boolean invalidate = revealManager.transform(canvas, child);
            // The result is true if either the child's draw or the reveal asks to redraw.
            needsRedraw = super.drawChild(canvas, child, drawingTime) | invalidate;
        } finally {
            canvas.restore();
        }
        return needsRedraw;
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
