package com.brivanix.weather.weatherproject;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

import ads.core.AdAppHelper;

/**
 * The app's Application: keeps the static context that the preference and display helpers fall
 * back to, and readies the SDK whose application context the screens use and the ads.
 */
public class MyApplication extends Application {

    public static Context appContext;
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        FacebookSdk.sdkInitialize(this);
        AdAppHelper.getInstance(this);
    }
}
