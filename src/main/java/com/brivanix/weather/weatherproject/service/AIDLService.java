/*
 * A bound service that exposes the stored forecast for the currently selected city over AIDL. Each
 * binder call reads the city from AppPreferences at call time, loads the matching current, daily
 * or hourly data from ForecastStore, and converts it with WidgetFactory into widget beans.
 * getTempIcon picks the unit symbol from the temperature-mode flag. onBind hands every client the
 * same stub, and onStartCommand returns START_STICKY so the system recreates the service after
 * killing it.
 */
package com.brivanix.weather.weatherproject.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.AIDLWeatherManager;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.brivanix.weather.weatherproject.bean.WidgetFactory;
import com.brivanix.weather.weatherproject.bean.WidgetNewCurrently;
import com.brivanix.weather.weatherproject.bean.WidgetNewDay;
import com.brivanix.weather.weatherproject.bean.WidgetNewHour;

import ads.core.AppPreferences;
import ads.core.ForecastStore;

import java.util.List;

public class AIDLService extends Service {

    @Nullable
    private AIDLWeatherManager.Stub weatherBinder = new AIDLWeatherManager.Stub() {
        @Override
        public WidgetNewCurrently getWeatherCurrentBean() {
            WeatherNewCurrently currently = ForecastStore.findCurrently(AIDLService.this, AppPreferences.getCurrentCity(AIDLService.this));
            return WidgetFactory.createWidgetCurrentBean(currently, AIDLService.this);
        }

        @Override
        public List<WidgetNewDay> getWeatherDayBean() {
            List<WeatherNewDay> day = ForecastStore.findDays(AIDLService.this, AppPreferences.getCurrentCity(AIDLService.this));
            return WidgetFactory.createWidgetDay(AIDLService.this, day);
        }

        @Override
        public List<WidgetNewHour> getWeatherHourBean() {
            List<WeatherNewHour> hour = ForecastStore.findHours(AIDLService.this, AppPreferences.getCurrentCity(AIDLService.this));
            return WidgetFactory.createWidgetHour(AIDLService.this, hour);
        }

        @Override
        public String getTempIcon() {
            // A true mode flag selects the Fahrenheit symbol resource; otherwise the Celsius one
            // is returned.
            if (AppPreferences.isTemMode(AIDLService.this))
                return getString(R.string.tem_fahrenheit_icon);
            else
                return getString(R.string.tem_celsius_icon);
        }
    };

    public AIDLService() {
        super();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return weatherBinder;
    }
}
