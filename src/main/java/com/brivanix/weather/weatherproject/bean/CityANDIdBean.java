package com.brivanix.weather.weatherproject.bean;

/**
 * The current-weather answer for coordinates, read by gson for the nearest city's id and name.
 */
public class CityANDIdBean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
