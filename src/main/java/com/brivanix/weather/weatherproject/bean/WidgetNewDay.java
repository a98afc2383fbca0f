/*
 * Carries one day's min and max temperature, pressure, humidity and summary, and converts them to
 * and from a Parcel in a fixed order: two doubles, then three strings. CREATOR rebuilds an
 * instance from that sequence.
 */
package com.brivanix.weather.weatherproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One forecast day as AIDLService hands it to other apps (built by WidgetFactory), temperatures in
 * the user's unit. Clients read the parcel in this order.
 */
public class WidgetNewDay implements Parcelable {

    /**
     * Doubles, unlike the int temperatures of WidgetNewCurrently, so a value such as 18.5 stays
     * 18.5 across the parcel.
     */
    private double temperatureMin;
    private double temperatureMax;
    private String pressure;
    private String humidity;
    private String summary;

    public WidgetNewDay() {
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public void setTemperatureMin(double temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public void setTemperatureMax(double temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Must read the same five fields in the same order as writeToParcel; null strings come back as
     * null.
     */
    protected WidgetNewDay(Parcel in) {
        temperatureMin = in.readDouble();
        temperatureMax = in.readDouble();
        pressure = in.readString();
        humidity = in.readString();
        summary = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(temperatureMin);
        dest.writeDouble(temperatureMax);
        dest.writeString(pressure);
        dest.writeString(humidity);
        dest.writeString(summary);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable: the platform finds it by name, and newArray only allocates empty
     * slots.
     */
    public static final Creator<WidgetNewDay> CREATOR = new Creator<WidgetNewDay>() {
        @Override
        public WidgetNewDay createFromParcel(Parcel in) {
            return new WidgetNewDay(in);
        }

        @Override
        public WidgetNewDay[] newArray(int size) {
            return new WidgetNewDay[size];
        }
    };
}
