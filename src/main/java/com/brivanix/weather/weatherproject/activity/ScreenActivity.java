package com.brivanix.weather.weatherproject.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;

import ads.core.AppPreferences;
import ads.core.DateUtils;
import ads.core.DisplayUtils;
import ads.core.WeatherLoader;

/**
 * The app's lock screen, opened by BackService on screen on and off when the lock screen is
 * enabled: the skin chosen in the skin shop, the flip clock and the shown city's weather.
 */
public class ScreenActivity extends Activity {

    /** The skins in the order of the skin shop; "bg_count" is an index into them. */
    private static final int[] SKINS = {R.drawable.screen_1, R.drawable.screen_2, R.drawable.screen_3,
            R.drawable.screen_4, R.drawable.screen_5, R.drawable.screen_6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screen);
        SharedPreferences preferences = getSharedPreferences("lock_screen_bg", MODE_PRIVATE);
        int skin = preferences.getInt("bg_count", 0);
        if (skin < 0 || skin >= SKINS.length) {
            skin = 0;
        }
        findViewById(R.id.rl_screen).setBackgroundResource(SKINS[skin]);
        ((TextView) findViewById(R.id.tv_screen_date)).setText(
                DateUtils.getCurrentWeekday() + " " + DateUtils.formatMonthDay(System.currentTimeMillis()));
        WeatherNewCurrently current = WeatherLoader.getInstance().getCurrentWeather(this, AppPreferences.getNeedShowCity(this));
        if (current != null) {
            ((TextView) findViewById(R.id.tv_screen_city)).setText(current.getCityName());
            ((TextView) findViewById(R.id.tv_screen_temp)).setText(
                    DisplayUtils.formatTemperature((int) current.getTemperature(), this, 40, 24));
            ((TextView) findViewById(R.id.tv_screen_summary)).setText(current.getSummary());
            ((ImageView) findViewById(R.id.iv_screen_icon)).setImageBitmap(DisplayUtils.loadWeatherIcon(this, current.getIcon()));
        }
        findViewById(R.id.tv_screen_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
