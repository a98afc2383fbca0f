/*
 * Draws a row of rounded temperature bars for up to six hourly readings, each labelled with its
 * value and a unit sign. setHourData or setTempData fills the shared mTemps array and requests a
 * redraw. onDraw then splits the width into equal slots, scales bar heights between the lowest and
 * highest value, and paints a bar and a label in each slot. The constructor reads the dimensions
 * and calls init, which builds the paints onDraw uses.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;

import ads.core.AppPreferences;
import ads.core.DisplayUtils;

import java.util.ArrayList;

/**
 * 小时温度柱状图
 */
public class HourlyChartView extends View {
    private static final String TAG = HourlyChartView.class.getSimpleName();

    private Paint mBarPaint;
    private Paint mTempPaint;
    /**
     * Temperatures to draw, one per bar, in order. It stays null until a setter runs, and onDraw
     * draws nothing while it is null or empty.
     */
    private int[] mTemps;

    private Typeface mRobotoLightTypeface;

    private int RECT_ROUNDING_RADIUS = 0;
    /**
     * Height in pixels kept above the chart area. The tallest bar reaches about this far down from
     * the view's top, which leaves room for its label.
     */
    private final int TOP_OFFSET;
    private int BAR_WIDTH_PADDING = 0;

    public HourlyChartView(Context context) {
        this(context, null);
    }

    public HourlyChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HourlyChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BAR_WIDTH_PADDING = DisplayUtils.dpToPx(DisplayUtils.getDimen(context, R.dimen.chart_bar_width_padding));
        RECT_ROUNDING_RADIUS = DisplayUtils.dpToPx(DisplayUtils.getDimen(context, R.dimen.chart_bar_rounding_radius));
        TOP_OFFSET = DisplayUtils.dpToPx(DisplayUtils.getDimen(context, R.dimen.chart_vertical_offset));
        init();
    }

    public void init() {
        mRobotoLightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        mBarPaint = new Paint();
        mBarPaint.setAntiAlias(true);
        mBarPaint.setColor(getResources().getColor(R.color.tabIndicatorColor));

        mTempPaint = new Paint();
        mTempPaint.setAntiAlias(true);
        mTempPaint.setColor(Color.WHITE);
        mTempPaint.setTextAlign(Paint.Align.CENTER);
        mTempPaint.setTypeface(mRobotoLightTypeface);
        mTempPaint.setFakeBoldText(true);
        mTempPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.chart_temp_text_size));
    }

    public void setHourData(ArrayList<WeatherNewHour> hourlyData) {
        // Null or empty input returns early, so the previous temperatures and drawing stay
        // unchanged.
        if (hourlyData == null || hourlyData.size() == 0) {
            return;
        }
        // At most six slots, one for each hour given.
        int count = Math.min(6, hourlyData.size());
        mTemps = new int[count];
        for (int i = 0; i < count && i < hourlyData.size(); i++) {
            // In this mode the reading is stored as given, truncated to int. Otherwise it is
            // passed through DisplayUtils.toCelsius. The preference is read at call time for each
            // reading.
            if (AppPreferences.isTemMode(getContext())) {//是华氏度
                mTemps[i] = (int) hourlyData.get(i).getTemperature();
            } else {
                mTemps[i] = DisplayUtils.toCelsius((int) hourlyData.get(i).getTemperature());
            }
        }

        invalidate();
    }

    /**
     * Keeps the passed array as is, with no six-value limit. Because the reference is kept, later
     * changes to the array show on the next redraw.
     */
    public void setTempData(int[] values) {
        mTemps = values;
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
        // The unit sign follows the preference at each draw, not the mode that was in force when
        // the data was set.
        String unit = "";
        if (AppPreferences.isTemMode(getContext())) {//是华氏度
            unit = getContext().getString(R.string.tem_fahrenheit_icon);
        } else {
            unit = getContext().getString(R.string.tem_celsius_icon);
        }


        if (mTemps != null && mTemps.length != 0) {
            // Both colours are reset on every draw before any bar is painted.
            mBarPaint.setColor(getResources().getColor(R.color.tabIndicatorColor));
            mTempPaint.setColor(Color.WHITE);

            int perBarWidth = (int) (((getWidth() - (BAR_WIDTH_PADDING * (mTemps.length - 1))) / (double) mTemps.length));
            int itemWidth = (int) getResources().getDimension(R.dimen.chart_temp_item_width);
            // Slot layout replaces the padding set in the constructor. Each bar is itemWidth wide
            // and centred in an equal slot. For example, width 600, six temperatures and item
            // width 60 give slot 100 and a 20 px inset.
            BAR_WIDTH_PADDING = getWidth() / mTemps.length - itemWidth;
            perBarWidth = getWidth() / mTemps.length;
            int barInset = (perBarWidth - itemWidth) / 2;

            double chartHeight = getHeight() - TOP_OFFSET;
            // Two degrees per pixel step span across the full chart height, so the whole
            // min-to-max range fills half the chart.
            int pixelsPerDegree = (int) (chartHeight / ((getMaxTemp() - getMinTemp()) * 2));

            for (int i = 0; i < mTemps.length; i++) {
                int left = perBarWidth * i + barInset;
                int right = left + itemWidth;
                int bottom = (int) (TOP_OFFSET + chartHeight);
                // Heights run from half the chart for the lowest value to about the full chart for
                // the highest. For example, height 300 and offset 40 give chartHeight 260.
                // Temperatures 10 to 20 give pixelsPerDegree 13, so a reading of 15 gets top 300 -
                // 130 - 65 = 105.
                int top = (int) (bottom - chartHeight / 2.0 - (mTemps[i] - getMinTemp()) * pixelsPerDegree);

                RectF rectF = new RectF(left, top, right, bottom);
                canvas.drawRoundRect(rectF, RECT_ROUNDING_RADIUS, RECT_ROUNDING_RADIUS, mBarPaint);
                // The label is centred over the bar, with its baseline 8 dp above the bar's top.
                canvas.drawText(mTemps[i] + unit, (int) (left + (right - left) * 0.5f), top - DisplayUtils.dpToPx(8.0), mTempPaint);
            }
        }

    }

    /**
     * Scans linearly for the smallest value. The -1 for null or empty is not reached from onDraw,
     * which checks mTemps first.
     */
    private int getMinTemp() {
        if (mTemps == null || mTemps.length == 0) {
            return -1;
        }
        int result = mTemps[0];
        for (int i = 0; i < mTemps.length; i++) {
            if (mTemps[i] < result) {
                result = mTemps[i];
            }
        }
        return result;
    }

    /**
     * Same scan as getMinTemp, keeping the largest value instead.
     */
    private int getMaxTemp() {
        if (mTemps == null || mTemps.length == 0) {
            return -1;
        }
        int result = mTemps[0];
        for (int i = 0; i < mTemps.length; i++) {
            if (mTemps[i] > result) {
                result = mTemps[i];
            }
        }
        return result;
    }
}
