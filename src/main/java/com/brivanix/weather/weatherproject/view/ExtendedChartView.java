/*
 * Draws up to six daily temperature bars, one per slot across the view width, each spanning from
 * the day's low to its high on a scale shared by all days, with the low label below and the high
 * above. setDayData fills two pairs of arrays: mMinTemps and mMaxTemps give bar geometry, mMinText
 * and mMaxText the printed numbers, converted to Celsius when AppPreferences.isTemMode is false.
 * onDraw reads the same preference to choose the unit suffix, and takes the shared range from
 * getMinTemp and getMaxTemp.
 */
package com.brivanix.weather.weatherproject.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;

import ads.core.AppPreferences;
import ads.core.DisplayUtils;

import java.util.ArrayList;

public class ExtendedChartView extends View {

    private static final String TAG = ExtendedChartView.class.getSimpleName();
    private int[] mMinTemps;
    private int[] mMaxTemps;
    private int[] mMinText;
    private int[] mMaxText;


    private Paint mBarPaint;
    private Paint mMaxTempPaint;
    private Paint mMinTempPaint;
    private Typeface mRobotoLightTypeface;



    private ScaleAnimation scaleAnimation = null;

    private int BAR_WIDTH_PADDING;
    private int RECT_ROUNDING_RADIUS;
    private int TOP_BOTTOM_OFFSET;
    private ValueAnimator valueAnimator;


    /**
     * The three spacing sizes come from dimension resources passed through DisplayUtils once,
     * before init sets up the paints.
     */
    public ExtendedChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        BAR_WIDTH_PADDING = DisplayUtils.scaleByDensity(DisplayUtils.dimenToDp(context, R.dimen.chart_bar_width_padding));
        RECT_ROUNDING_RADIUS = DisplayUtils.scaleByDensity(DisplayUtils.dimenToDp(context, R.dimen.chart_bar_rounding_radius));
        TOP_BOTTOM_OFFSET = DisplayUtils.scaleByDensity(DisplayUtils.dimenToDp(context, R.dimen.chart_vertical_offset));
        init();
    }

    public ExtendedChartView(Context context) {
        this(context, null);
    }

    public ExtendedChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init() {
        mBarPaint = new Paint();
        mBarPaint.setAntiAlias(true);
        mBarPaint.setColor(getResources().getColor(R.color.tabIndicatorColor));
        mRobotoLightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        mMinTempPaint = new Paint();
        mMinTempPaint.setAntiAlias(true);
        mMinTempPaint.setColor(Color.WHITE);
        mMinTempPaint.setTextAlign(Paint.Align.CENTER);
        mMinTempPaint.setTypeface(mRobotoLightTypeface);
        mMinTempPaint.setFakeBoldText(true);
        mMinTempPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_temp_text_size));

        mMaxTempPaint = new Paint();
        // set copies every setting of the low-label paint, so both labels share colour, alignment,
        // typeface, bold and size.
        mMaxTempPaint.set(mMinTempPaint);

        scaleAnimation = new ScaleAnimation(1f, 1f, 0.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(1500);
        scaleAnimation.setStartOffset(360);
        scaleAnimation.setInterpolator(new LinearInterpolator());


        valueAnimator = ValueAnimator.ofFloat(1.0f, 0.3f);
        valueAnimator.setDuration(1000);
        valueAnimator.setStartDelay(360);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                int index = (Integer) value;
                if (index == 1.0f) {
                    mMinTemps = mMinText.clone();
                    mMaxTemps = mMaxText.clone();
                } else {
                    for (int i = 0; i < mMinTemps.length; i++) {
                        mMinTemps[i] = mMinTemps[i] * index;
                        mMaxTemps[i] = mMaxTemps[i] * index;
                    }
                }
                invalidate();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMinTemps = mMinText.clone();
                mMaxTemps = mMaxText.clone();
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public void setDayData(ArrayList<WeatherNewDay> days) {
        // A null or empty list returns early and keeps whatever data and drawing the view already
        // had.
        if (days == null || days.size() == 0) {
            return;
        }
        // At most six slots, one for each day given.
        int count = Math.min(6, days.size());
        mMinTemps = new int[count];
        mMaxTemps = new int[count];
        mMinText = new int[count];
        mMaxText = new int[count];
        // Each value is cast to int, dropping the fraction before any conversion: 71.9 becomes 71
        // and -3.7 becomes -3.
        for (int i = 0; i < 6 && i < days.size(); i++) {
            // When isTemMode is false the values go through fahrenheitToCelsius; otherwise they
            // are kept as given, matching the unit suffix onDraw picks.
            if (!AppPreferences.isTemMode(getContext())) {
                mMinTemps[i] = DisplayUtils.fahrenheitToCelsius((int) days.get(i).getTemperatureMin());
                mMaxTemps[i] = DisplayUtils.fahrenheitToCelsius((int) days.get(i).getTemperatureMax());
                mMinText[i] = DisplayUtils.fahrenheitToCelsius((int) days.get(i).getTemperatureMin());
                mMaxText[i] = DisplayUtils.fahrenheitToCelsius((int) days.get(i).getTemperatureMax());
            } else {
                mMinTemps[i] = (int) days.get(i).getTemperatureMin();
                mMaxTemps[i] = (int) days.get(i).getTemperatureMax();
                mMinText[i] = (int) days.get(i).getTemperatureMin();
                mMaxText[i] = (int) days.get(i).getTemperatureMax();
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String text;
        if (AppPreferences.isTemMode(getContext())) {
            text = getContext().getString(R.string.tem_fahrenheit_icon);
        } else {
            text = getContext().getString(R.string.tem_celsius_icon);
        }

        // Without data nothing is drawn; this also keeps getMinTemp and getMaxTemp from being
        // reached with empty arrays.
        if (mMaxTemps == null || mMaxTemps.length == 0 || mMinTemps == null || mMinTemps.length == 0) {
            return;
        } else {
            mBarPaint.setColor(getResources().getColor(R.color.tabIndicatorColor));
            mMinTempPaint.setColor(Color.WHITE);
            mMaxTempPaint.setColor(Color.WHITE);

            int barWidth = (int) ((double) (getWidth() - BAR_WIDTH_PADDING * (mMaxTemps.length - 1)) / mMaxTemps.length);
            barWidth = (int) getResources().getDimension(R.dimen.chart_temp_item_width);
            BAR_WIDTH_PADDING = getWidth() / mMaxTemps.length - barWidth;
            // Each day gets an equal slot and the bar is centred in it: width 600 with six days
            // gives slot 100, and a 40 px bar is inset 30, so day 2 spans 230 to 270.
            int slotWidth = getWidth() / mMaxTemps.length;
            int barInset = (slotWidth - barWidth) / 2;

            // Bars only use the height left after keeping TOP_BOTTOM_OFFSET free at top and
            // bottom.
            double maxBarHeight = getHeight() - TOP_BOTTOM_OFFSET * 2;

            Log.d(TAG, "barWidth: " + barWidth + " maxBarHeight: " + maxBarHeight);

            float minTemp = getMinTemp();
            float maxTemp = getMaxTemp();
            // tempRange runs from the lowest low to the highest high of all days, so maxBarHeight
            // / tempRange is pixels per degree: height 300, offset 20 and a range of 10 to 30 give
            // 260 / 20 = 13 px per degree.
            double tempRange = maxTemp - minTemp;
            for (int i = 0; i < mMaxTemps.length; i++) {
                float barHeight = (float) (maxBarHeight / tempRange * (mMaxTemps[i] - mMinTemps[i]));
                float topOffset = 0;
                // A day whose high equals its low would get no bar, so it gets a quarter degree of
                // height (3.25 px at 13 px per degree) shifted up by half, keeping the bar centred
                // on that temperature.
                if (barHeight == 0) {
                    //高度为0时使用最小高度
                    barHeight = (float) (maxBarHeight / tempRange * 0.25);
                    topOffset = -barHeight * 0.5f;
                }

                float left = (float) i * slotWidth + barInset;
                float right = left + barWidth;
                // Tops are measured down from the highest high: a day of 15 to 28 gets top (30 -
                // 28) * 13 + 20 = 46 and height 13 * 13 = 169, ending at 215.
                float top = (float) ((maxTemp - mMaxTemps[i]) * (maxBarHeight / tempRange) + TOP_BOTTOM_OFFSET + topOffset);
                float bottom = top + barHeight;

                // The first slot uses the day_chart_today_color resource; the rest are white.
                if (i == 0) {
                    mBarPaint.setColor(getResources().getColor(R.color.day_chart_today_color));
                } else {
                    mBarPaint.setColor(Color.WHITE);
                }
                canvas.drawRoundRect(new RectF(left, top, right, bottom), RECT_ROUNDING_RADIUS, RECT_ROUNDING_RADIUS, mBarPaint);
                // Labels use the text arrays, centred on the bar, 15 scaled units below the bottom
                // for the low and 8 above the top for the high, each followed by the unit suffix.
                canvas.drawText(mMinText[i] + text, (right - left) * 0.5f + left, bottom + DisplayUtils.scaleByDensity(15.0), mMinTempPaint);
                canvas.drawText(mMaxText[i] + text, (right - left) * 0.5f + left, top - DisplayUtils.scaleByDensity(8.0), mMaxTempPaint);
            }
        }
    }

    /**
     * Linear scan for the smallest low; -1 stands for no data, which onDraw never asks for since
     * it returns first.
     */
    private float getMinTemp() {
        float minTemp;
        if (mMinTemps == null || mMinTemps.length == 0) {
            minTemp = -1;
        } else {
            minTemp = mMinTemps[0];
            for (int i = 0; i < mMinTemps.length; i++) {
                if (mMinTemps[i] < minTemp) {
                    minTemp = mMinTemps[i];
                }
            }
        }
        return minTemp;
    }

    /**
     * Same scan over the highs for the largest value; together with getMinTemp it sets the range
     * every bar is scaled to.
     */
    private float getMaxTemp() {
        float maxTemp;
        if (mMaxTemps == null || mMaxTemps.length == 0) {
            maxTemp = -1;
        } else {
            maxTemp = mMaxTemps[0];
            for (int i = 0; i < mMaxTemps.length; i++) {
                if (mMaxTemps[i] > maxTemp) {
                    maxTemp = mMaxTemps[i];
                }
            }
        }
        return maxTemp;
    }
}
