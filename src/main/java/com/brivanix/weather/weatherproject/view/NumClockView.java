/*
 * Shows the current time as a row of four flipping digit views, a colon and an AM/PM label, and
 * can place itself by scaled margins. initView builds the children and calls initTimeData, which
 * reads the default-zone clock, splits hour and minute into digits and passes each to its
 * NumClockTextView. While attached, a receiver for time ticks, time and zone changes and screen-on
 * calls initTimeData again. mLastSetTime decides whether the digits flip or are set directly.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;

import ads.core.DisplayUtils;
import ads.core.DateUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class NumClockView extends LinearLayout{
        private NumClockTextView mHourTensView;
        private NumClockTextView mHourUnitsView;
        private NumClockTextView mMinuteTensView;
        private NumClockTextView mMinuteUnitsView;
        private TextView mCenterTextView;
        private TextView mAmPmTextView = null;


        private int mTextColor = Color.BLACK;
        private float mTextSize = 20;

        private Context mContext = null;
        private Calendar mCalendar = null;
        private IntentFilter mIntentFilter = null;
        private final String TAG = getClass().getSimpleName();
        /**
         * Time of the last initTimeData run in ms; a value of 0 makes the next update set the
         * digits without flipping.
         */
        private long mLastSetTime = 0;

        /**
         * Anchor multipliers of this view's width and height, and a target position on a 720 by
         * 1280 reference screen; onSizeChanged applies them only when setMargin is true.
         */
        private  double  reg_x  = 0;
        private  double  reg_y  = 0;
        private  int position_x =0;
        private  int position_y =0;
        private boolean setMargin = false;
        private final double referenceWidth = 720.0;
        private final double referenceHeight = 1280.0;
        private int screenWidth = 0;
        private int screenHeight = 0;

        private Typeface typeface = null;


    /**
     * Unlike the attribute constructor, this one builds the children before init() and keeps the
     * default black text at size 20.
     */
    public NumClockView(Context context) {
        super(context);
        mContext = context;
        initView();
        init();
    }

    public NumClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

        // Attributes are read before initView so the digits, colon and label are created with the
        // styled colour and size.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumClockView);
        mTextColor = typedArray.getColor(R.styleable.NumClockView_text_color, Color.BLACK);
        // Read as a plain float and passed to setTextSize as sp, which applies the density.
        mTextSize = typedArray.getFloat(R.styleable.NumClockView_text_size, 20);
        typedArray.recycle();

        initView();
    }

    private void init() {
        // Screen size for the margin arithmetic in onSizeChanged.
        screenWidth = DisplayUtils.getScreenWidth(getContext());
        screenHeight = DisplayUtils.getScreenHeight(getContext());

    }


    /**
     * Applies typeface in normal style to all six children; does nothing while typeface is null.
     */
    private void refresh() {
        if (typeface != null) {
            mHourTensView.setTypeface(typeface,Typeface.NORMAL);
            mMinuteTensView.setTypeface(typeface,Typeface.NORMAL);
            mHourUnitsView.setTypeface(typeface,Typeface.NORMAL);
            mMinuteUnitsView.setTypeface(typeface,Typeface.NORMAL);
            mCenterTextView.setTypeface(typeface,Typeface.NORMAL);
            mAmPmTextView.setTypeface(typeface,Typeface.NORMAL);
        }
    }

    private void initView() {
        // Clears earlier children so that building again does not add duplicates.
        removeAllViews();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        mHourTensView = new NumClockTextView(mContext);
        mHourTensView.setTextColor(mTextColor);
        mHourTensView.setTextSize(mTextSize);

        mHourUnitsView = new NumClockTextView(mContext);
        mHourUnitsView.setTextColor(mTextColor);
        mHourUnitsView.setTextSize(mTextSize);

        mMinuteTensView = new NumClockTextView(mContext);
        mMinuteTensView.setTextColor(mTextColor);
        mMinuteTensView.setTextSize(mTextSize);

        mMinuteUnitsView = new NumClockTextView(mContext);
        mMinuteUnitsView.setTextColor(mTextColor);
        mMinuteUnitsView.setTextSize(mTextSize);

        mCenterTextView = new TextView(mContext);
        mCenterTextView.setTextColor(mTextColor);
        mCenterTextView.setText(":");
        mCenterTextView.setTextSize(mTextSize);

        mAmPmTextView = new TextView(mContext);
        mAmPmTextView.setTextColor(mTextColor);
        // The AM/PM label uses half the digit size.
        mAmPmTextView.setTextSize(mTextSize/2);


        if(typeface != null){
            mHourTensView.setTypeface(typeface);
            mMinuteTensView.setTypeface(typeface);
            mHourUnitsView.setTypeface(typeface);
            mMinuteUnitsView.setTypeface(typeface);
            mCenterTextView.setTypeface(typeface);
            mAmPmTextView.setTypeface(typeface);

        }



        // Only the colon gets these params, full height with vertically centred text so it lines
        // up with the digits; the other children use the layout's defaults.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity=Gravity.CENTER;

        addView(mHourTensView);
        addView(mHourUnitsView);
        mCenterTextView.setGravity(Gravity.CENTER_VERTICAL);
        addView(mCenterTextView,layoutParams);
        addView(mMinuteTensView);
        addView(mMinuteUnitsView);
        addView(mAmPmTextView);
        if (DateUtils.is24HourFormat(mContext)) {
            mAmPmTextView.setVisibility(View.GONE);
        } else {
            mAmPmTextView.setVisibility(View.VISIBLE);
        }
        mAmPmTextView.setVisibility(View.GONE);

        // Fills in the digits straight away rather than waiting for the first broadcast.
        initTimeData();

    }

    private void initTimeData() {
        mCalendar = Calendar.getInstance(TimeZone.getDefault());
        // HOUR gives 0 to 11; 0 (noon and midnight) shows as 12 in 12-hour mode.
        int hour = mCalendar.get(Calendar.HOUR) == 0 ? 12 : mCalendar.get(Calendar.HOUR);
        if (DateUtils.is24HourFormat(mContext)) {
            hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        }
        int minute = mCalendar.get(Calendar.MINUTE);

        // Digits come from integer division, e.g. 9:47 in 12-hour mode gives hour digits 0 and 9
        // and minute digits 4 and 7, and 21:05 in 24-hour mode gives 2, 1, 0, 5.
        int hourTens = hour / 10;
        int hourUnits = hour - hourTens * 10;

        int minuteTens = minute / 10;
        int minuteUnits = minute - minuteTens * 10;
        Log.e(TAG,"time:"+(System.currentTimeMillis()-mLastSetTime));
        // More than 90 s since the last update (first call, or screen just turned on) means the
        // digits are set directly. Minute ticks fall inside the window and flip only the digits
        // that changed.
        if(System.currentTimeMillis()-mLastSetTime>90000){
            mHourTensView.setNumText(hourTens,true);
            mHourUnitsView.setNumText(hourUnits,true);
            mMinuteTensView.setNumText(minuteTens,true);
            mMinuteUnitsView.setNumText(minuteUnits,true);
        }else {
            mHourTensView.setNumText(hourTens,false);
            mHourUnitsView.setNumText(hourUnits,false);
            mMinuteTensView.setNumText(minuteTens,false);
            mMinuteUnitsView.setNumText(minuteUnits,false);
        }


        mAmPmTextView.setText(DateUtils.getAmPmLabel(mContext));

        // Stamped after the digits are set, so the next call measures from this update.
        mLastSetTime = System.currentTimeMillis();
        Log.e(TAG, "hour:minute" + hour + ":" + minute);
    }

    private BroadcastReceiver mTimeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After screen-on the digits jump straight to the time instead of flipping from an old
            // value.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                mLastSetTime = 0;
            }
            initTimeData();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and unregistered in onDetachedFromWindow, so updates arrive only while
        // attached; ACTION_TIME_TICK arrives once a minute.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(mTimeBroadcastReceiver, mIntentFilter);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets the children to the default normal typeface before the receiver is unregistered.
        typeface =Typeface.defaultFromStyle(Typeface.NORMAL);
        refresh();
        mContext.unregisterReceiver(mTimeBroadcastReceiver);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (setMargin) {
            // The cast needs a FrameLayout parent. Margins map the reference position onto this
            // screen and subtract the anchor share of this view's size, e.g. position_x 360,
            // screenWidth 1080, reg_x 0.5, w 200 gives 360 / 720 * 1080 - 0.5 * 200 = 440.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = (int) (position_x / referenceWidth * screenWidth - reg_x * w);
            params.topMargin = (int) (position_y / referenceHeight * screenHeight - reg_y * h);
            setLayoutParams(params);
        }
    }
}
