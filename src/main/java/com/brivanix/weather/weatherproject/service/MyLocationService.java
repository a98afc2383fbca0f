/*
 * A started-only service that begins a location lookup through AutoLocationListener when the start
 * intent carries a true "request" extra; onBind returns null, so it cannot be bound.
 */
package com.brivanix.weather.weatherproject.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import ads.core.AutoLocationListener;

public class MyLocationService extends Service {
    private final String tag = this.getClass().getSimpleName();

    public MyLocationService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(tag, "onStartCommand");
        // A START_STICKY service can be restarted by the system with a null intent, so the null
        // check must come before the extra is read.
        if (intent != null && intent.getBooleanExtra("request", false)) {
            AutoLocationListener autoLocationListener = new AutoLocationListener(this);
            autoLocationListener.startLocating();
        }
        return START_STICKY;
    }

}
