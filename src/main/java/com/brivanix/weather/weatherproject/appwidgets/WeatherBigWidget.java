/*
 * App-widget receiver that starts BackService on each update and when the first instance is added,
 * logging the add. Removing the last instance only logs the event and starts nothing.
 */
package com.brivanix.weather.weatherproject.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.brivanix.weather.weatherproject.service.BackService;

import ads.core.EventLogger;

public class WeatherBigWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, BackService.class));
    }

    @Override
    public void onEnabled(Context context) {
        EventLogger.getInstance(context).logEvent("3x3小部件","点击","增加小部件");
        context.startService(new Intent(context, BackService.class));
    }

    @Override
    public void onDisabled(Context context) {
        // No service call is made here, so BackService gets no notice that this widget is gone.
        EventLogger.getInstance(context).logEvent("3x3小部件","点击","移出小部件");
    }
}
