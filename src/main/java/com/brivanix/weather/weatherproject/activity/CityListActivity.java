/*
 * Lists the current location first, then each stored city with its temperature. The tapped choice
 * goes back to the caller through setResult, and the activity then closes.
 */
package com.brivanix.weather.weatherproject.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;

import java.util.ArrayList;
import java.util.List;

import ads.core.BaseListAdapter;
import ads.core.DisplayUtils;
import ads.core.ForecastStore;
import ads.core.ItemViewHolder;

/**
 * Picks the city the app shows: the current location (returned as city_id -1) or a stored city
 * (returned as its bean).
 */
public class CityListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.cities);
        // Closing from the toolbar sets no result, so the caller receives RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final List<WeatherNewCurrently> cities = new ArrayList<>();
        // A null entry at index 0 stands for the current location; both the row binding and the
        // click handler test for null.
        cities.add(null);
        List<WeatherNewCurrently> stored = ForecastStore.findAllCurrently(this);
        // When findAllCurrently gives null, only the current-location row is listed.
        if (stored != null) {
            cities.addAll(stored);
        }
        ListView list = (ListView) findViewById(R.id.lv_city);
        list.setAdapter(new BaseListAdapter<WeatherNewCurrently>(this, cities, R.layout.item_search_city) {
            @Override
            public void convert(ItemViewHolder helper, WeatherNewCurrently city) {
                Context context = CityListActivity.this;
                // The null row shows the current_location string and an empty second line; a city
                // row shows its name.
                helper.setText(R.id.tv_city, city == null ? getString(R.string.current_location) : city.getCityName());
                // The temperature is cast to int before formatting, so 21.7 shows as 21.
                helper.setText(R.id.tv_country, city == null ? ""
                        : DisplayUtils.formatTemperature((int) city.getTemperature(), context, 16, 14).toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter and this handler share the same list, so position indexes it
                // directly, with 0 being the current location.
                WeatherNewCurrently city = cities.get(position);
                Intent data = city == null ? new Intent().putExtra("city_id", -1) : new Intent().putExtra("bean", city);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
