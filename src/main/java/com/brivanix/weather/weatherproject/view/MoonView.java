/*
 * Animates a moon through one whole cycle of phases and stops at a requested phase, using three
 * stacked images from moon_layout: a full circle and a left and a right half. Each of the four
 * quarter animators swaps the circle and the halves between black and white drawables in its start
 * listener. It then stretches or shrinks one half horizontally to move the terminator. start()
 * stores the target phase and plays a sequential AnimatorSet that begins at that phase's point in
 * the cycle and goes once round back to it, while stop() or detaching cancels it.
 */
package com.brivanix.weather.weatherproject.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brivanix.weather.weatherproject.R;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MoonView extends RelativeLayout {
    /**
     * Target phases for start(), in cycle order; each value picks one branch in
     * setupAndStartAnimation, and a value outside 0 to 7 matches none.
     */
    public static final int NEW_MOON = 0;
    public static final int WAXING_CRESCENT = 1;
    public static final int FIRST_QUARTER = 2;
    public static final int WAXING_GIBBOUS = 3;
    public static final int FULL_MOON = 4;
    public static final int WANING_GIBBOUS = 5;
    public static final int THIRD_QUARTER = 6;
    public static final int WANING_CRESCENT = 7;

    private static final String TAG = MoonView.class.getSimpleName();
    /**
     * The full circle plus the left and right halves laid over it; looked up by id in init() and
     * again in onFinishInflate().
     */
    ImageView moonCircle;
    ImageView leftMoon;
    ImageView rightMoon;

    AnimatorSet animatorSet;
    /**
     * Milliseconds for one full quarter; a half quarter gets half, so the sequence for every phase
     * lasts four quarters, 3200 ms.
     */
    int animationDuration = 800;
    /**
     * Phase last passed to start(), reused when onSizeChanged restarts the animation.
     */
    int endPhase;
    /**
     * Set by start() and cleared by stop(); onSizeChanged restarts only while it is true, so a
     * size change before start() plays nothing.
     */
    boolean started = false;

    private View contentView;

    public MoonView(Context context) {
        this(context, null, 0);
    }

    public MoonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflated with no parent, then added as the single child at wrapped size; the ids in
        // init() are found inside this child.
        contentView = LayoutInflater.from(context).inflate(R.layout.moon_layout, null);
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        moonCircle = (ImageView) findViewById(R.id.moon_circle);
        leftMoon = (ImageView) findViewById(R.id.left_moon);
        rightMoon = (ImageView) findViewById(R.id.right_moon);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        moonCircle = (ImageView) findViewById(R.id.moon_circle);
        leftMoon = (ImageView) findViewById(R.id.left_moon);
        rightMoon = (ImageView) findViewById(R.id.right_moon);
        if (moonCircle == null || leftMoon == null || rightMoon == null
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reruns the animation once the view has a nonzero size, only after start() and only if no
        // set is running; the start listeners read leftMoon.getRight() for their pivot, which
        // depends on layout.
        if (h != 0 && w != 0 && started) {
            if (animatorSet == null || !animatorSet.isRunning()) {
                started = true;
                setupAndStartAnimation();
            }
        }
    }

    public void start(int endPhase) {
        started = true;
        this.endPhase = endPhase;
        setupAndStartAnimation();
    }
    private void setupAndStartAnimation() {
        // Only allow one animation at a time
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }

        // A new set each time, since the sequence depends on the phase; an endPhase outside the
        // constants adds no animators, so starting it plays nothing.
        animatorSet = new AnimatorSet();

        // Each branch covers four quarters in cycle order and ends at the target. Whole-quarter
        // targets end on the quarter that finishes at that phase, e.g. NEW_MOON ends with the
        // fourth quarter, both black halves at scaleX 1 over the white circle. In-between targets
        // split a quarter, e.g. WAXING_CRESCENT plays the first quarter from .5 to 1 (400 ms),
        // three full quarters (2400 ms), then the first quarter from 0 to .5 (400 ms), leaving the
        // black right half at scaleX 0.5.
        if (endPhase == NEW_MOON) {
            animatorSet.playSequentially(getFirstQuarterAnimation(0f, 1f),
                    getSecondQuarterAnimation(0f, 1f),
                    getThirdQuarterAnimation(0f, 1f),
                    getFourthQuarterAnimation(0f, 1f));
        } else if (endPhase == WAXING_CRESCENT) {
            animatorSet.playSequentially(getFirstQuarterAnimation(.5f, 1f),
                    getSecondQuarterAnimation(0f, 1f),
                    getThirdQuarterAnimation(0f, 1f),
                    getFourthQuarterAnimation(0f, 1f),
                    getFirstQuarterAnimation(0f, .5f));
        } else if (endPhase == FIRST_QUARTER) {
            animatorSet.playSequentially(getSecondQuarterAnimation(0f, 1f),
                    getThirdQuarterAnimation(0f, 1f),
                    getFourthQuarterAnimation(0f, 1f),
                    getFirstQuarterAnimation(0f, 1f));
        } else if (endPhase == WAXING_GIBBOUS) {
            animatorSet.playSequentially(getSecondQuarterAnimation(.5f, 1f),
                    getThirdQuarterAnimation(0f, 1f),
                    getFourthQuarterAnimation(0f, 1f),
                    getFirstQuarterAnimation(0f, 1f),
                    getSecondQuarterAnimation(0f, .5f));
        } else if (endPhase == FULL_MOON) {
            animatorSet.playSequentially(getThirdQuarterAnimation(0f, 1f),
                    getFourthQuarterAnimation(0f, 1f),
                    getFirstQuarterAnimation(0f, 1f),
                    getSecondQuarterAnimation(0f, 1f));
        } else if (endPhase == WANING_GIBBOUS) {
            animatorSet.playSequentially(getThirdQuarterAnimation(.5f, 1f),
                    getFourthQuarterAnimation(0f, 1f),
                    getFirstQuarterAnimation(0f, 1f),
                    getSecondQuarterAnimation(0f, 1f),
                    getThirdQuarterAnimation(0f, .5f));
        } else if (endPhase == THIRD_QUARTER) {
            animatorSet.playSequentially(getFourthQuarterAnimation(0f, 1f),
                    getFirstQuarterAnimation(0f, 1f),
                    getSecondQuarterAnimation(0f, 1f),
                    getThirdQuarterAnimation(0f, 1f));
        } else if (endPhase == WANING_CRESCENT) {
            animatorSet.playSequentially(getFourthQuarterAnimation(.5f, 1f),
                    getFirstQuarterAnimation(0f, 1f),
                    getSecondQuarterAnimation(0f, 1f),
                    getThirdQuarterAnimation(0f, 1f),
                    getFourthQuarterAnimation(0f, .5f));
        }

        animatorSet.start();
    }

    /**
     * First quarter: white circle under black halves; the black right half scales from 1 -
     * startPos to 1 - endPos about its left edge, so at endPos 1 it is gone and the right side
     * shows white. Returns null when moonCircle was not found. The duration is the covered share
     * of animationDuration, e.g. .5 to 1 gives 400 ms.
     */
    private ObjectAnimator getFirstQuarterAnimation(final float startPos, final float endPos) {
        if (moonCircle == null) {
            return null;
        }
        ObjectAnimator objectAnimator = ObjectAnimator
                .ofFloat(rightMoon, "scaleX", 1f - startPos, 1f - endPos);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration((long) (animationDuration * (endPos - startPos)));
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Drawables, pivot and scales are reset as the quarter begins, because the other
                // quarters change the same three views; the left half is held at full width.
                moonCircle.setImageResource(R.drawable.moon_white_full);
                leftMoon.setImageResource(R.drawable.moon_black_left);
                rightMoon.setImageResource(R.drawable.moon_black_right);

                rightMoon.setPivotX(0f);
                rightMoon.setScaleX(1f - startPos);

                leftMoon.setScaleX(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        return objectAnimator;
    }

    /**
     * Second quarter: black circle under white halves, with the right half full; the white left
     * half grows from startPos to endPos, spreading the lit area leftward until the disc is fully
     * white. Its pivot comes from leftMoon.getRight(), a position in the parent, read when the
     * quarter starts.
     */
    private ObjectAnimator getSecondQuarterAnimation(final float startPos, final float endPos) {
        if (moonCircle == null) {
            return null;
        }
        ObjectAnimator objectAnimator = ObjectAnimator
                .ofFloat(leftMoon, "scaleX", startPos, endPos);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration((long) (animationDuration * (endPos - startPos)));
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                moonCircle.setImageResource(R.drawable.moon_black_full);
                leftMoon.setImageResource(R.drawable.moon_white_left);
                rightMoon.setImageResource(R.drawable.moon_white_right);

                leftMoon.setPivotX(leftMoon.getRight());

                rightMoon.setScaleX(1f);

                leftMoon.setScaleX(startPos);
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        return objectAnimator;
    }

    /**
     * Third quarter: same colours as the second, starting from a full moon; the white right half
     * shrinks from 1 - startPos to 1 - endPos about its left edge, darkening the right side.
     */
    private ObjectAnimator getThirdQuarterAnimation(final float startPos, final float endPos) {
        if (moonCircle == null) {
            return null;
        }
        ObjectAnimator objectAnimator = ObjectAnimator
                .ofFloat(rightMoon, "scaleX", 1f - startPos, 1f - endPos);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration((long) (animationDuration * (endPos - startPos)));
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                moonCircle.setImageResource(R.drawable.moon_black_full);
                leftMoon.setImageResource(R.drawable.moon_white_left);
                rightMoon.setImageResource(R.drawable.moon_white_right);

                rightMoon.setPivotX(0f);

                leftMoon.setScaleX(1f);

                rightMoon.setScaleX(1f - startPos);
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        return objectAnimator;
    }

    /**
     * Fourth quarter: white circle under black halves, with the black right half full; the black
     * left half grows from startPos to endPos about the getRight() pivot, covering the lit left
     * side until the disc is black at endPos 1.
     */
    private ObjectAnimator getFourthQuarterAnimation(final float startPos, final float endPos) {
        if (moonCircle == null) {
            return null;
        }
        ObjectAnimator objectAnimator = ObjectAnimator
                .ofFloat(leftMoon, "scaleX", startPos, endPos);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration((long) (animationDuration * (endPos - startPos)));
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                moonCircle.setImageResource(R.drawable.moon_white_full);
                leftMoon.setImageResource(R.drawable.moon_black_left);
                rightMoon.setImageResource(R.drawable.moon_black_right);

                leftMoon.setPivotX(leftMoon.getRight());

                rightMoon.setScaleX(1f);

                leftMoon.setScaleX(startPos);
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        return objectAnimator;
    }

    /**
     * Clears started before cancelling so that a later onSizeChanged does not restart the
     * animation.
     */
    public void stop() {
        started = false;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels any running set when the view leaves the window.
        stop();
        super.onDetachedFromWindow();
    }
}
