package com.brivanix.weather.weatherproject.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;

import ads.core.DateUtils;
import ads.core.DisplayUtils;
import ads.core.WeatherLoader;

import java.util.ArrayList;

/**
 * The daily reminder that BackService opens at the set time: the coming days of the shown city,
 * from the daily weather that BackService puts in WeatherLoader.dailyWeather just before.
 */
public class RemindActivity extends Activity {

    private static final int SHOWN_DAYS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<WeatherNewDay> days = WeatherLoader.dailyWeather;
        if (days == null || days.isEmpty()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_remind);
        LinearLayout list = (LinearLayout) findViewById(R.id.ll_remind_days);
        for (int i = 0; i < days.size() && i < SHOWN_DAYS; i++) {
            WeatherNewDay day = days.get(i);
            View row = getLayoutInflater().inflate(R.layout.remind_day_item, list, false);
            ((TextView) row.findViewById(R.id.tv_remind_day)).setText(DateUtils.getWeekdayName(day.getTime(), this, false));
            ((ImageView) row.findViewById(R.id.iv_remind_icon)).setImageBitmap(DisplayUtils.loadWeatherIcon(this, day.getIcon()));
            ((TextView) row.findViewById(R.id.tv_remind_summary)).setText(day.getSummary());
            ((TextView) row.findViewById(R.id.tv_remind_temp)).setText(DisplayUtils.formatTemperatureRange(
                    (int) day.getTemperatureMax(), (int) day.getTemperatureMin(), this, 16, 14));
            list.addView(row);
        }
        findViewById(R.id.tv_remind_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
