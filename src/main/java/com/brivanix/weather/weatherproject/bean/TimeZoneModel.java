package com.brivanix.weather.weatherproject.bean;

/**
 * A time zone by its id (for example "Europe/London").
 */
public class TimeZoneModel {

    private String timezoneId;

    public String getTimezoneId() {
        return timezoneId;
    }
}
