/*
 * Carries one hour's temperature, pressure, humidity, summary, icon and wind speed, and flattens
 * them to a Parcel as one double followed by five strings. The Parcel constructor reads that same
 * sequence back, and CREATOR lets the platform rebuild instances and arrays.
 */
package com.brivanix.weather.weatherproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One forecast hour as AIDLService hands it to other apps (built by WidgetFactory), the temperature
 * in the user's unit. Clients read the parcel in this order.
 */
public class WidgetNewHour implements Parcelable {

    /**
     * The only numeric field; it comes first in the parcel.
     */
    private double temperature;
    private String pressure;
    private String humidity;
    private String summary;
    private String icon;
    private String windSpeed;

    public WidgetNewHour() {
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    /**
     * All five strings share one type, so reading them in a different order from writeToParcel
     * raises no error: swapping two lines would silently put the summary into humidity.
     */
    protected WidgetNewHour(Parcel in) {
        temperature = in.readDouble();
        pressure = in.readString();
        humidity = in.readString();
        summary = in.readString();
        icon = in.readString();
        windSpeed = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(temperature);
        dest.writeString(pressure);
        dest.writeString(humidity);
        dest.writeString(summary);
        dest.writeString(icon);
        dest.writeString(windSpeed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The public static CREATOR is the Parcelable hook the platform looks up by name to rebuild a
     * WidgetNewHour.
     */
    public static final Creator<WidgetNewHour> CREATOR = new Creator<WidgetNewHour>() {
        @Override
        public WidgetNewHour createFromParcel(Parcel in) {
            return new WidgetNewHour(in);
        }

        @Override
        public WidgetNewHour[] newArray(int size) {
            return new WidgetNewHour[size];
        }
    };
}
