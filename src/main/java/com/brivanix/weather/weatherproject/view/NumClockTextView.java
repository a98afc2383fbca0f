/*
 * Shows one digit and changes it with a flip: the old text turns away about the Y axis while
 * fading, then the new text turns in from the opposite side while fading back. setNumText stores
 * the digit in value and either sets it at once or starts the flip-out, whose end listener sets
 * the text and starts the flip-in. The animators are built on attach, so the flip needs an
 * attached view.
 */
package com.brivanix.weather.weatherproject.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

public class NumClockTextView extends TextView{
    private Context mContext = null;

    private ValueAnimator flipOutAnimator;
    private ValueAnimator flipInAnimator;
    private String value = "";
    /**
     * Used to skip the flip while the screen is off.
     */
    private PowerManager mPowerManager = null;

    public NumClockTextView(Context context) {
        super(context);
        this.mContext = context;
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    }

    public NumClockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initAnim();
    }

    private void initAnim(){
        // Out runs 0 to 90 degrees, ending edge-on; in runs 270 to 360, starting edge-on from the
        // other side and ending facing front. Each takes 1000 ms and speeds up as it goes.
        flipOutAnimator = ValueAnimator.ofFloat(0f, 90f);
        flipInAnimator = ValueAnimator.ofFloat(270f, 360f);
        flipOutAnimator.setDuration(1000);
        flipInAnimator.setDuration(1000);
        flipOutAnimator.setInterpolator(new AccelerateInterpolator());
        flipInAnimator.setInterpolator(new AccelerateInterpolator());
        flipOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The text changes only here, while the view is edge-on and transparent; value is
                // read at this point, so a setNumText call made during the flip decides what
                // appears.
                flipInAnimator.start();
                setText(value);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        flipOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Alpha follows the fraction rather than the angle: 1 to 0 turning out, and 0 to 1
                // in the flip-in listener.
                setAlpha(1-animation.getAnimatedFraction());
               setRotationY((Float)animation.getAnimatedValue());
            }
        });
        flipInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha(animation.getAnimatedFraction());
                setRotationY((Float)animation.getAnimatedValue());
            }
        });
    }

    /**
     * When refresh is true the text is set at once; otherwise the flip runs only if text is
     * already shown, the screen is on and the digit differs.
     */
    public void setNumText(int num,boolean refresh){
        value = String.valueOf(num);
        if (refresh) {
            setText(value);
        }else {
            if(TextUtils.isEmpty(getText().toString())){
                setText(value);
            }
            else if(!mPowerManager.isScreenOn()){
                setText(value);
            }
            else if(getText().toString().equals(value)){
            }
            else {
                flipOutAnimator.start();
            }
        }
    }
}
