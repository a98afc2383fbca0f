package com.brivanix.weather.weatherproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of a city's forecast: a database row keyed by city_id, handed to the detail screen as a
 * Parcelable. The time is Unix seconds.
 */
public class WeatherNewDay implements Parcelable {
    private int city_id;
    /**
     * Unix seconds. java.util.Date and Calendar take milliseconds, so multiply by 1000 first, for
     * example 1,500,000,000 s becomes 1,500,000,000,000 ms.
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
    private String precipType;
    private String moonPhase;
    private String ozone;
    /**
     * Kept as a String here and in the parcel, whereas WidgetNewCurrently holds sunrise and sunset
     * as longs.
     */
    private String sunriseTime;
    private String sunsetTime;
    private String precipIntensity;
    private String precipProbability;
    private String pressure;
    private String precipIntensityMax;
    private String precipIntensityMaxTime;
    private double apparentTemperatureMax;
    private double apparentTemperatureMin;
    /**
     * Held and parceled as an int, unlike time, which is a long.
     */
    private int apparentTemperatureMaxTime;
    private int apparentTemperatureMinTime;
    private double temperatureMin;
    private double temperatureMax;

    /**
     * For rows filled through setters. A field never set stays null, or 0 for numbers, and is
     * parceled that way.
     */
    public WeatherNewDay() {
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

    public void setPrecipType(String precipType) {
        this.precipType = precipType;
    }

    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    public void setOzone(String ozone) {
        this.ozone = ozone;
    }

    public void setSunriseTime(String sunriseTime) {
        this.sunriseTime = sunriseTime;
    }

    public void setSunsetTime(String sunsetTime) {
        this.sunsetTime = sunsetTime;
    }

    public void setPrecipIntensity(String precipIntensity) {
        this.precipIntensity = precipIntensity;
    }

    public void setPrecipProbability(String precipProbability) {
        this.precipProbability = precipProbability;
    }

    public String getPressure() {
        return pressure;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setPrecipIntensityMax(String precipIntensityMax) {
        this.precipIntensityMax = precipIntensityMax;
    }

    public void setPrecipIntensityMaxTime(String precipIntensityMaxTime) {
        this.precipIntensityMaxTime = precipIntensityMaxTime;
    }

    public void setApparentTemperatureMax(double apparentTemperatureMax) {
        this.apparentTemperatureMax = apparentTemperatureMax;
    }

    public void setApparentTemperatureMin(double apparentTemperatureMin) {
        this.apparentTemperatureMin = apparentTemperatureMin;
    }

    public void setApparentTemperatureMaxTime(int apparentTemperatureMaxTime) {
        this.apparentTemperatureMaxTime = apparentTemperatureMaxTime;
    }

    public void setApparentTemperatureMinTime(int apparentTemperatureMinTime) {
        this.apparentTemperatureMinTime = apparentTemperatureMinTime;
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

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added, removed or
     * moved must change in both places, or every later field reads the wrong bytes.
     */
    protected WeatherNewDay(Parcel in) {
        city_id = in.readInt();
        time = in.readLong();
        visibility = in.readString();
        windSpeed = in.readString();
        windBearing = in.readString();
        cloudCover = in.readString();
        humidity = in.readString();
        dewPoint = in.readString();
        summary = in.readString();
        icon = in.readString();
        precipType = in.readString();
        moonPhase = in.readString();
        ozone = in.readString();
        sunriseTime = in.readString();
        sunsetTime = in.readString();
        precipIntensity = in.readString();
        precipProbability = in.readString();
        pressure = in.readString();
        precipIntensityMax = in.readString();
        precipIntensityMaxTime = in.readString();
        apparentTemperatureMax = in.readDouble();
        apparentTemperatureMin = in.readDouble();
        apparentTemperatureMaxTime = in.readInt();
        apparentTemperatureMinTime = in.readInt();
        temperatureMin = in.readDouble();
        temperatureMax = in.readDouble();
    }

    /**
     * Layout is city_id as an int, then time as a long, then 18 strings from visibility to
     * precipIntensityMaxTime, then two doubles, two ints and two doubles. String fields may be
     * null, since writeString and readString carry null through.
     */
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
        dest.writeString(precipType);
        dest.writeString(moonPhase);
        dest.writeString(ozone);
        dest.writeString(sunriseTime);
        dest.writeString(sunsetTime);
        dest.writeString(precipIntensity);
        dest.writeString(precipProbability);
        dest.writeString(pressure);
        dest.writeString(precipIntensityMax);
        dest.writeString(precipIntensityMaxTime);
        dest.writeDouble(apparentTemperatureMax);
        dest.writeDouble(apparentTemperatureMin);
        dest.writeInt(apparentTemperatureMaxTime);
        dest.writeInt(apparentTemperatureMinTime);
        dest.writeDouble(temperatureMin);
        dest.writeDouble(temperatureMax);
    }

    /**
     * The parcel holds no file descriptors, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name when unparceling, so it must stay public, static, final
     * and named CREATOR.
     */
    public static final Creator<WeatherNewDay> CREATOR = new Creator<WeatherNewDay>() {
        @Override
        public WeatherNewDay createFromParcel(Parcel in) {
            return new WeatherNewDay(in);
        }

        @Override
        public WeatherNewDay[] newArray(int size) {
            return new WeatherNewDay[size];
        }
    };
}
