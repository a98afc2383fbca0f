/*
 * Converts WeatherNew beans into Widget beans for widget display, copying fields and choosing the
 * temperature form from AppPreferences.isTemMode. When that setting is false, each temperature is
 * truncated to int and passed through DisplayUtils.formatTemperature; when it is true, the numeric
 * value is set directly. The day and hour lists are built one to one, in input order.
 */
package com.brivanix.weather.weatherproject.bean;

import android.content.Context;

import ads.core.AppPreferences;
import ads.core.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class WidgetFactory {
    /**
     * There is no null check, so weatherCurrentBean must be non-null. The setting is read once for
     * the whole bean.
     */
    public  static WidgetNewCurrently createWidgetCurrentBean(WeatherNewCurrently weatherCurrentBean,Context context){
        WidgetNewCurrently widgetCurrentBean = new WidgetNewCurrently();
        widgetCurrentBean.setCityName(weatherCurrentBean.getCityName());
        if(!AppPreferences.isTemMode(context)){
            // The int cast truncates toward zero before formatting, so 21.7 becomes 21 and -3.6
            // becomes -3.
            widgetCurrentBean.setTemperature(DisplayUtils.formatTemperature((int) (weatherCurrentBean.getTemperature())));
            widgetCurrentBean.setTemperatureMin(DisplayUtils.formatTemperature((int)(weatherCurrentBean.getTemperatureMin())));
            widgetCurrentBean.setTemperatureMax(DisplayUtils.formatTemperature((int)(weatherCurrentBean.getTemperatureMax())));
        }else {
            widgetCurrentBean.setTemperature((int)(weatherCurrentBean.getTemperature()));
            widgetCurrentBean.setTemperatureMin((int)(weatherCurrentBean.getTemperatureMin()));
            widgetCurrentBean.setTemperatureMax((int)weatherCurrentBean.getTemperatureMax());
        }
        widgetCurrentBean.setCity_id(weatherCurrentBean.getCity_id());
        widgetCurrentBean.setDescription(weatherCurrentBean.getSummary());
        widgetCurrentBean.setIcon(weatherCurrentBean.getIcon());
        widgetCurrentBean.setPressure(weatherCurrentBean.getPressure());

        // Humidity is turned into its string form by concatenating it with an empty string.
        widgetCurrentBean.setHumidity(weatherCurrentBean.getHumidity()+"");

        widgetCurrentBean.setWindSpeed(weatherCurrentBean.getWindSpeed());
        widgetCurrentBean.setSunriseTime(weatherCurrentBean.getSunriseTime());
        widgetCurrentBean.setSunsetTime(weatherCurrentBean.getSunsetTime());
        return widgetCurrentBean;
    }

    /**
     * Null input gives an empty list, not null; the same holds for createWidgetHour.
     */
    public static ArrayList<WidgetNewDay> createWidgetDay(Context context, List<WeatherNewDay> dailyBeans) {
        ArrayList<WidgetNewDay> widgetDays = new ArrayList<>();
        // The null test sits in the loop condition, so a null list runs zero iterations.
        for (int i = 0; dailyBeans != null && i < dailyBeans.size(); i++) {
            WidgetNewDay widgetNewDay = new WidgetNewDay();
            WeatherNewDay weatherDay = dailyBeans.get(i);
            // The setting is read again for each element rather than once per list.
            if(!AppPreferences.isTemMode(context)){
                widgetNewDay.setTemperatureMin(DisplayUtils.formatTemperature((int)weatherDay.getTemperatureMin()));
                widgetNewDay.setTemperatureMax(DisplayUtils.formatTemperature((int)weatherDay.getTemperatureMax()));
            }else {
                // In this branch the raw values are passed to the setters without the int cast
                // used in createWidgetCurrentBean.
                widgetNewDay.setTemperatureMin(weatherDay.getTemperatureMin());
                widgetNewDay.setTemperatureMax(weatherDay.getTemperatureMax());
            }
            // Only temperatures, pressure, humidity and summary are copied for a day.
            widgetNewDay.setPressure(weatherDay.getPressure());
            widgetNewDay.setHumidity(weatherDay.getHumidity());
            widgetNewDay.setSummary(weatherDay.getSummary());
            widgetDays.add(widgetNewDay);
        }


        return widgetDays;
    }

    /**
     * Mirrors createWidgetDay for hourly data, and also copies the icon and wind speed.
     */
    public static ArrayList<WidgetNewHour> createWidgetHour(Context context, List<WeatherNewHour> hourlyBeans) {
        ArrayList<WidgetNewHour> widgetNewHours = new ArrayList<>();
        for (int i = 0; hourlyBeans != null && i < hourlyBeans.size(); i++) {
            WeatherNewHour weatherHourBean = hourlyBeans.get(i);
            WidgetNewHour widgetHourBean = new WidgetNewHour();
            // As in the daily list, the setting is read once per element, and the formatted path
            // truncates the temperature to int first.
            if(!AppPreferences.isTemMode(context)){
                widgetHourBean.setTemperature(DisplayUtils.formatTemperature((int)weatherHourBean.getTemperature()));
            }else {
                widgetHourBean.setTemperature(weatherHourBean.getTemperature());
            }
            widgetHourBean.setPressure(weatherHourBean.getPressure());
            widgetHourBean.setHumidity(weatherHourBean.getHumidity());
            widgetHourBean.setSummary(weatherHourBean.getSummary());
            widgetHourBean.setIcon(weatherHourBean.getIcon());
            widgetHourBean.setWindSpeed(weatherHourBean.getWindSpeed());
            widgetNewHours.add(widgetHourBean);
        }
        return widgetNewHours;
    }
}
