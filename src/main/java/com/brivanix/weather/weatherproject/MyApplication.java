package com.brivanix.weather.weatherproject;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: keeps the static context that the preference and display helpers fall
 * back to.
 */
public class MyApplication extends Application {

    public static Context appContext;
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
    }
}
