/*
 * Carries a city's current conditions, its min and max temperatures and its sun times, built up
 * through setters and flattened into a Parcel so it can cross a process boundary. The Parcel
 * constructor reads the twelve fields in the same order writeToParcel writes them, and CREATOR
 * rebuilds instances on the receiving side. Temperatures are whole numbers and pressure a double,
 * while humidity and wind speed stay strings.
 */
package com.brivanix.weather.weatherproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The current weather of a city as AIDLService hands it to other apps (built by WidgetFactory):
 * temperatures in the user's unit, times in Unix seconds. Clients read the parcel in this order.
 */
public class WidgetNewCurrently implements Parcelable {

    private String cityName;
    private int city_id;
    /**
     * Whole degrees: the setter takes an int, so a reading such as 21.7 must already be rounded or
     * cut to 21 or 22 before it is stored.
     */
    private int temperature;
    private int temperatureMin;
    private int temperatureMax;
    private String description;
    private String icon;
    private double pressure;
    private String humidity;
    private String windSpeed;
    /**
     * Seconds like sunsetTime; multiply by 1000 for a java.util.Date.
     */
    private long sunriseTime;
    private long sunsetTime;

    /**
     * Strings start null and numbers zero until set.
     */
    public WidgetNewCurrently() {
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getTemperatureMin() {
        return temperatureMin;
    }

    public void setTemperatureMin(int temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public int getTemperatureMax() {
        return temperatureMax;
    }

    public void setTemperatureMax(int temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public void setSunriseTime(long sunriseTime) {
        this.sunriseTime = sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public void setSunsetTime(long sunsetTime) {
        this.sunsetTime = sunsetTime;
    }

    /**
     * The field order is a contract with the clients that read this parcel; reordering or
     * inserting a field here and in writeToParcel breaks any reader that expects the current
     * sequence.
     */
    protected WidgetNewCurrently(Parcel in) {
        cityName = in.readString();
        city_id = in.readInt();
        temperature = in.readInt();
        temperatureMin = in.readInt();
        temperatureMax = in.readInt();
        description = in.readString();
        icon = in.readString();
        // Pressure is the one double in the middle of the sequence; a reader that takes it as an
        // int or a string gets the wrong bytes from here on.
        pressure = in.readDouble();
        humidity = in.readString();
        windSpeed = in.readString();
        sunriseTime = in.readLong();
        sunsetTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityName);
        dest.writeInt(city_id);
        dest.writeInt(temperature);
        dest.writeInt(temperatureMin);
        dest.writeInt(temperatureMax);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeDouble(pressure);
        dest.writeString(humidity);
        dest.writeString(windSpeed);
        dest.writeLong(sunriseTime);
        dest.writeLong(sunsetTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Looked up by name whenever the parcel is unmarshalled, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<WidgetNewCurrently> CREATOR = new Creator<WidgetNewCurrently>() {
        @Override
        public WidgetNewCurrently createFromParcel(Parcel in) {
            return new WidgetNewCurrently(in);
        }

        @Override
        public WidgetNewCurrently[] newArray(int size) {
            return new WidgetNewCurrently[size];
        }
    };
}
