/*
 * Spins itself continuously: a single ObjectAnimator built in init() turns the rotation property
 * from 360 to 0 degrees, and the start and stop helpers run it and cancel it.
 */
package com.brivanix.weather.weatherproject.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
    private ObjectAnimator mObjectAnimator;
    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Built once per view; startLoadingAnimator sets its timing only when it starts it.
        mObjectAnimator=ObjectAnimator.ofFloat(this,"rotation",360,0);
    }

    private void startLoadingAnimator(){
        // Skipped while running, so a second call does not restart the turn; each turn takes 1000
        // ms and repeats until cancelled.
        if(!mObjectAnimator.isRunning()){
            mObjectAnimator.setDuration(1000);
            mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mObjectAnimator.start();
            setEnabled(true);
        }
    }

    private void stopLoadingAnimator(){
        mObjectAnimator.cancel();
        setEnabled(true);
    }
}
