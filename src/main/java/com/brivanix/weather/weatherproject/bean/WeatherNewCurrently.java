package com.brivanix.weather.weatherproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city's current weather: one row per city in the database (every field is a column), handed
 * between screens as a Parcelable. Times are Unix seconds, the refresh time milliseconds.
 */
public class WeatherNewCurrently implements Parcelable {

    private int city_id;
    private String cityName;
    private double lat;
    private double lon;
    private long refreshTime;
    private int time;
    private double temperature;
    private double apparentTemperature;
    private double temperatureMin;
    private double temperatureMax;
    private String windSpeed;
    private String summary;
    private String cloudCover;
    private String dewPoint;
    private String humidity;
    private String icon;
    private String nearestStormDistance;
    private String ozone;
    private String precipType;
    private String visibility;
    private double precipIntensity;
    private double precipProbability;
    private double pressure;
    private long sunriseTime;
    private long sunsetTime;
    private String description;
    private String title;
    private String uri;

    public WeatherNewCurrently() {
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public void setApparentTemperature(double apparentTemperature) {
        this.apparentTemperature = apparentTemperature;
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

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCloudCover(String cloudCover) {
        this.cloudCover = cloudCover;
    }

    public void setDewPoint(String dewPoint) {
        this.dewPoint = dewPoint;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNearestStormDistance(String nearestStormDistance) {
        this.nearestStormDistance = nearestStormDistance;
    }

    public void setOzone(String ozone) {
        this.ozone = ozone;
    }

    public void setPrecipType(String precipType) {
        this.precipType = precipType;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setPrecipIntensity(double precipIntensity) {
        this.precipIntensity = precipIntensity;
    }

    public void setPrecipProbability(double precipProbability) {
        this.precipProbability = precipProbability;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    protected WeatherNewCurrently(Parcel in) {
        city_id = in.readInt();
        cityName = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        refreshTime = in.readLong();
        time = in.readInt();
        temperature = in.readDouble();
        apparentTemperature = in.readDouble();
        temperatureMin = in.readDouble();
        temperatureMax = in.readDouble();
        windSpeed = in.readString();
        summary = in.readString();
        cloudCover = in.readString();
        dewPoint = in.readString();
        humidity = in.readString();
        icon = in.readString();
        nearestStormDistance = in.readString();
        ozone = in.readString();
        precipType = in.readString();
        visibility = in.readString();
        precipIntensity = in.readDouble();
        precipProbability = in.readDouble();
        pressure = in.readDouble();
        sunriseTime = in.readLong();
        sunsetTime = in.readLong();
        description = in.readString();
        title = in.readString();
        uri = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(city_id);
        dest.writeString(cityName);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeLong(refreshTime);
        dest.writeInt(time);
        dest.writeDouble(temperature);
        dest.writeDouble(apparentTemperature);
        dest.writeDouble(temperatureMin);
        dest.writeDouble(temperatureMax);
        dest.writeString(windSpeed);
        dest.writeString(summary);
        dest.writeString(cloudCover);
        dest.writeString(dewPoint);
        dest.writeString(humidity);
        dest.writeString(icon);
        dest.writeString(nearestStormDistance);
        dest.writeString(ozone);
        dest.writeString(precipType);
        dest.writeString(visibility);
        dest.writeDouble(precipIntensity);
        dest.writeDouble(precipProbability);
        dest.writeDouble(pressure);
        dest.writeLong(sunriseTime);
        dest.writeLong(sunsetTime);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeatherNewCurrently> CREATOR = new Creator<WeatherNewCurrently>() {
        @Override
        public WeatherNewCurrently createFromParcel(Parcel in) {
            return new WeatherNewCurrently(in);
        }

        @Override
        public WeatherNewCurrently[] newArray(int size) {
            return new WeatherNewCurrently[size];
        }
    };
}
