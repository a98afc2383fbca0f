/*
 * Animates a TextView between two looks through one progress value p, derived in onDraw from
 * mFraction and the extending flag. startExtend and startCloseExtend each run a 400 ms animator
 * from 0 to 1 that stores the fraction and redraws. onDraw then places and fades the background
 * and the icon from p, using the icon position fixed in onLayout.
 */
package com.brivanix.weather.weatherproject.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;

/**
 * Cross-fades between a right-aligned delete icon and a "done" background; the text shows in both.
 * extending true moves toward the background, false back to the icon.
 */
public class ExtendableButton extends TextView {
    private Drawable deleteIcon;
    private Drawable doneBackground;
    private int mViewWidth;
    private int mViewHeight;
    private int iconLeft;
    private int iconAlpha;
    private int iconOffset;
    private boolean extending = false;

    private final long Duration = 400;
    /**
     * Starts at 1 with extending false, so the first draw gives p = 0: only the icon and the
     * text, no background.
     */
    private float mFraction = 1.0f;


    public ExtendableButton(final Context context) {
        super(context);
        init();
    }

    public ExtendableButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Resources res = getResources();
        // mutate gives the icon its own state, so the alpha set in onDraw does not reach other
        // users of the same drawable resource.
        deleteIcon = res.getDrawable(R.drawable.city_delete_btn).mutate();
        doneBackground = res.getDrawable(R.drawable.edit_city_done_bg);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // Bounds are only recomputed when the size changed: the icon sits against the right edge,
        // vertically centred, and iconLeft keeps its left edge for onDraw.
        if (changed) {
            mViewWidth = right - left;
            mViewHeight = bottom - top;

            int iconWidth = deleteIcon.getIntrinsicWidth();
            int iconHeight = deleteIcon.getIntrinsicHeight();
            int iconRight = mViewWidth;
            iconLeft = mViewWidth - iconWidth;
            int iconTop = (mViewHeight - iconHeight) / 2;
            int iconBottom = iconTop + iconHeight;
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        float p = 0;
        if (extending) {
            p = mFraction;
        } else {
            p = 1 - mFraction;
        }
        // Example: width 200 and a 40 px icon give iconLeft 160; at p 0.5 the background spans 80
        // to 200 at alpha 127, and the icon, shifted by -80, draws at 80 to 120 with alpha 128.
        iconAlpha = (int) (255 * p);
        iconOffset = (int) ((1 - p) * iconLeft);
        doneBackground.setAlpha(iconAlpha);
        doneBackground.setBounds(iconOffset, 0, mViewWidth, mViewHeight);
        doneBackground.draw(canvas);


        int saveCount = canvas.save();
        canvas.translate(iconOffset-iconLeft, 0);
        deleteIcon.setAlpha(255 - iconAlpha);
        deleteIcon.draw(canvas);
        canvas.restoreToCount(saveCount);

        // The text is drawn last, on top of both layers.
        super.onDraw(canvas);
    }

    public void startExtend() {
        extending = true;
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(Duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                mFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.start();
    }
    public void startCloseExtend() {
        // With extending false, p = 1 - mFraction, so the same 0-to-1 animator runs p from 1 back
        // to 0.
        extending = false;
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1).setDuration(Duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                mFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.start();
    }
}
