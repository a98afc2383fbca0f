package com.brivanix.weather.weatherproject.bean;

/**
 * The IP-location answer, read by gson: the public address and its coordinates.
 */
public class IPBean {

    private String query;
    private double lat;
    private double lon;

    public String getQuery() {
        return query;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
