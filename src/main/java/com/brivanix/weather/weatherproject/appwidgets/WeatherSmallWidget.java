/*
 * App-widget receiver that starts BackService on each update and when the first instance is added.
 * When the last instance is removed it starts the service with small_widget_update set to false.
 * Add and remove events are logged.
 */
package com.brivanix.weather.weatherproject.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.brivanix.weather.weatherproject.service.BackService;

import ads.core.EventLogger;

public class WeatherSmallWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, BackService.class));
    }

    @Override
    public void onEnabled(Context context) {
        EventLogger.getInstance(context).logEvent("1x1小部件","点击","增加小部件");
        context.startService(new Intent(context, BackService.class));
    }

    @Override
    public void onDisabled(Context context) {
        EventLogger.getInstance(context).logEvent("1x1小部件","点击","移出小部件");
        Intent intent = new Intent(context, BackService.class);
        // Only removal carries this extra. Enabling and updating start the service with a plain
        // intent.
        intent.putExtra("small_widget_update",false);
        context.startService(intent);
    }
}
