package com.brivanix.weather.weatherproject.bean;

/**
 * A searched city as a database row, keyed by city_id.
 */
public class SearchCityBean {

    private int city_id;
}
