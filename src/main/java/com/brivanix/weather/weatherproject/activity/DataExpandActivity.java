/*
 * Sets up one detail page from the style extra. The layout holds both an hourly chart and an
 * extended chart above a list. The chosen style hides one chart and fills the other chart and the
 * list's ForecastAdapter with the same data. Hours (style 1) and days (style 2) come from the
 * intent's data extra; any other style loads the days itself.
 */
package com.brivanix.weather.weatherproject.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.adapter.ForecastAdapter;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.brivanix.weather.weatherproject.view.ExtendedChartView;
import com.brivanix.weather.weatherproject.view.HourlyChartView;

import ads.core.WeatherLoader;

import java.util.ArrayList;

/**
 * The detail page behind the today page's charts: "style" 1 shows the hours passed in "data",
 * 2 the days passed in "data", and 3 the wind of the shown city's stored days.
 */
public class DataExpandActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_expand);
        // A missing style extra counts as 1, the hourly page.
        int style = getIntent().getIntExtra("style", 1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        HourlyChartView hourlyChart = (HourlyChartView) findViewById(R.id.hourly_chart);
        ExtendedChartView extendedChart = (ExtendedChartView) findViewById(R.id.extended_chart);
        RecyclerView list = (RecyclerView) findViewById(R.id.forecast_list);
        // Vertical and not reversed, so rows run top to bottom in data order.
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        if (style == 1) {
            ArrayList<WeatherNewHour> hours = getIntent().getParcelableArrayListExtra("data");
            getSupportActionBar().setTitle(R.string.detail_hourly_title);
            extendedChart.setVisibility(View.GONE);
            hourlyChart.setHourData(hours);
            list.setAdapter(new ForecastAdapter(this, hours, ForecastAdapter.ForecastStyle.HOUR));
        } else {
            ArrayList<WeatherNewDay> days;
            // Every style other than 1 and 2 lands in the else branch, so style 3, or any other
            // number such as 5, gives the wind page.
            if (style == 2) {
                days = getIntent().getParcelableArrayListExtra("data");
                getSupportActionBar().setTitle(R.string.detail_daily_title);
            } else {
                // Reads the days through WeatherLoader for the city that getShownCity returns, not
                // from the intent.
                days = WeatherLoader.getInstance().getDailyWeather(this, MainAppActivity.getShownCity(this));
                getSupportActionBar().setTitle(R.string.detail_wind_title);
            }
            // Only the extended chart stays visible for the day styles.
            hourlyChart.setVisibility(View.GONE);
            extendedChart.setDayData(days);
            // Style 2 lists the days in the EXTENDED style; every other day style uses WIND.
            list.setAdapter(new ForecastAdapter(this, days, style == 2
                    ? ForecastAdapter.ForecastStyle.EXTENDED : ForecastAdapter.ForecastStyle.WIND));
        }
    }
}
