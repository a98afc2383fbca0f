package com.brivanix.weather.weatherproject.view;

import android.animation.ValueAnimator;

/**
 * Forwards every animation frame to the SunRiseSetView; instances are only made through
 * getListener.
 */
public class AnimUpdate implements ValueAnimator.AnimatorUpdateListener {
    private SunRiseSetView view;

    private AnimUpdate(SunRiseSetView view) {
        this.view = view;
    }

    public static ValueAnimator.AnimatorUpdateListener getListener(SunRiseSetView view) {
        return new AnimUpdate(view);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setValueAnimator(animation);
    }
}
