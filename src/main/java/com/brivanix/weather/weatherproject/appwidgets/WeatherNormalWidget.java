/*
 * Home-screen widget receiver that uses the boolean extra normal_widget_update to tell BackService
 * whether the widget is in use. It sends true when the first instance is added and false when the
 * last is removed, logging each event first.
 */
package com.brivanix.weather.weatherproject.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.brivanix.weather.weatherproject.service.BackService;

import ads.core.EventLogger;

public class WeatherNormalWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Periodic updates only print a trace. For this widget the service is started only from
        // onEnabled and onDisabled.
        System.out.println("WeatherNormalWidget.onUpdate");
    }

    @Override
    public void onEnabled(Context context) {
        EventLogger.getInstance(context).logEvent("小部件","点击","增加小部件");
        Intent intent = new Intent(context, BackService.class);
        intent.putExtra("normal_widget_update",true);
        context.startService(intent);
    }

    @Override
    public void onDisabled(Context context) {
        EventLogger.getInstance(context).logEvent("小部件","点击","移出小部件");
        Intent intent = new Intent(context, BackService.class);
        intent.putExtra("normal_widget_update",false);
        context.startService(intent);
    }
}
