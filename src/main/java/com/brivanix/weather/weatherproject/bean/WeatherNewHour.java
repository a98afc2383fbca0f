/*
 * Holds one forecast hour as plain fields filled through setters, and flattens them into an
 * Android Parcel and back. writeToParcel and the Parcel constructor walk the same sixteen fields
 * in the same order, and CREATOR is how the platform rebuilds an instance or sizes an array of
 * them. Most readings are kept as strings; only the city id, the time and the temperature are
 * numbers.
 */
package com.brivanix.weather.weatherproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hour of a city's forecast: a database row keyed by city_id, handed to the detail screen as a
 * Parcelable. The time is Unix seconds.
 */
public class WeatherNewHour implements Parcelable {
    private int city_id;
    /**
     * Seconds, so a java.util.Date needs it times 1000: 1,500,000,000 becomes 1,500,000,000,000
     * ms.
     */
    private long time;
    private String visibility;
    private String windSpeed;
    private String windBearing;
    private String cloudCover;
    private String humidity;
    private String dewPoint;
    private String summary;
    private String icon;
    private String precipIntensity;
    private String precipProbability;
    private String precipType;
    private String pressure;
    private String ozone;
    private double temperature;

    /**
     * Leaves every string null and the numbers zero until the setters run.
     */
    public WeatherNewHour() {
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setWindBearing(String windBearing) {
        this.windBearing = windBearing;
    }

    public void setCloudCover(String cloudCover) {
        this.cloudCover = cloudCover;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setDewPoint(String dewPoint) {
        this.dewPoint = dewPoint;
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

    public void setPrecipIntensity(String precipIntensity) {
        this.precipIntensity = precipIntensity;
    }

    public void setPrecipProbability(String precipProbability) {
        this.precipProbability = precipProbability;
    }

    public void setPrecipType(String precipType) {
        this.precipType = precipType;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setOzone(String ozone) {
        this.ozone = ozone;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A Parcel carries no
     * field names, so adding, removing or moving a field on one side only makes every later read
     * take the wrong bytes or type.
     */
    protected WeatherNewHour(Parcel in) {
        city_id = in.readInt();
        time = in.readLong();
        // A null written by writeString comes back as null here, so readings that were never set
        // survive the round trip.
        visibility = in.readString();
        windSpeed = in.readString();
        windBearing = in.readString();
        cloudCover = in.readString();
        humidity = in.readString();
        dewPoint = in.readString();
        summary = in.readString();
        icon = in.readString();
        precipIntensity = in.readString();
        precipProbability = in.readString();
        precipType = in.readString();
        pressure = in.readString();
        ozone = in.readString();
        temperature = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(city_id);
        dest.writeLong(time);
        dest.writeString(visibility);
        dest.writeString(windSpeed);
        dest.writeString(windBearing);
        dest.writeString(cloudCover);
        dest.writeString(humidity);
        dest.writeString(dewPoint);
        dest.writeString(summary);
        dest.writeString(icon);
        dest.writeString(precipIntensity);
        dest.writeString(precipProbability);
        dest.writeString(precipType);
        dest.writeString(pressure);
        dest.writeString(ozone);
        dest.writeDouble(temperature);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform looks this public static field up by name when it unparcels a WeatherNewHour,
     * for example from an Intent extra, so it must keep this name.
     */
    public static final Creator<WeatherNewHour> CREATOR = new Creator<WeatherNewHour>() {
        @Override
        public WeatherNewHour createFromParcel(Parcel in) {
            return new WeatherNewHour(in);
        }

        @Override
        public WeatherNewHour[] newArray(int size) {
            // Only allocates the array; its slots stay null until filled.
            return new WeatherNewHour[size];
        }
    };
}
