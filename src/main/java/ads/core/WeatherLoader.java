/*
 * Fetches weather and place data over HTTP, stores it, and tells the screens each outcome through
 * broadcast intents rather than return values. A refresh enters through refreshWeather. A saved
 * city is requested again from its stored coordinates. The auto-located city is refreshed either
 * by an IP lookup, which leads to requestWeatherByLocation, or by starting MyLocationService.
 * requestWeatherByLocation resolves coordinates into a city id and name and passes them to
 * requestWeather, whose reply is split into current, daily and hourly records and saved in
 * ForecastStore. Callers use the singleton from getInstance, and the static refreshing flag and
 * httpUtils client are shared by every instance.
 */
package ads.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.brivanix.weather.weatherproject.bean.CityANDIdBean;
import com.brivanix.weather.weatherproject.bean.CityLaLoBean;
import com.brivanix.weather.weatherproject.bean.CityNameBean;
import com.brivanix.weather.weatherproject.bean.IPBean;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.brivanix.weather.weatherproject.service.MyLocationService;
import com.brivanix.weatherleo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.johnhiott.darkskyandroidlib.RequestBuilder;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;

public class WeatherLoader {
    /**
     * Client used by searchCity for every instance. The static block below gives it a one-minute
     * response cache (60000 ms), and searchCity sets a 20000 ms timeout on it before each send.
     * The location and IP lookups create their own clients with a 10000 ms timeout instead.
     */
    private static HttpUtils httpUtils = new HttpUtils();
    /**
     * Category name passed to EventLogger when a city search is sent.
     */
    private final String networkEventName = "网络请求";
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Created eagerly and returned by getInstance. The constructor is public, so other instances
     * can exist, but they share only the static fields with this one.
     */
    private static WeatherLoader instance = new WeatherLoader();

    private boolean refreshRequested;
    private boolean refreshPending;
    /**
     * Static, so a flag set through any instance is seen by all of them. requestWeather's success
     * callback reads it to choose between the refresh and success broadcasts. Every offline path,
     * every reply and every failure in requestWeather clears it.
     */
    private static boolean refreshing = false;

    /**
     * The last current-conditions record built by cacheCurrentWeather. The single-city broadcast
     * attaches it as the new_current extra, so it has to be assigned before that intent is built.
     */
    private WeatherNewCurrently currentWeather = null;
    public static ArrayList<WeatherNewDay> dailyWeather = null;
    /**
     * In-memory copy of the latest geocoding results. A successful searchCity fills it, or
     * loadCities fills it lazily from the CacheStore key weather_city.
     */
    private ArrayList<CityLaLoBean.ResultsBean> cityResults = null;
    /**
     * Starts at -1, the same value that refreshWeather treats as the auto-located city.
     */
    private int cityId;

    private HashMap<String, Double> pendingRequests = new HashMap<String, Double>();

    static {
        httpUtils.configCurrentHttpCacheExpiry(60000L);
    }

    public WeatherLoader() {
        refreshRequested = false;
        refreshPending = false;
        cityId = -1;
    }

    public void setCityId(int id) {
        cityId = id;
    }

    public int getCityId() {
        return cityId;
    }

    /**
     * Copies one value into the shared static flag and both instance flags. Calling it with true
     * before a refresh makes the next non-single reply broadcast weather_refresh_action instead of
     * weather_success_action.
     */
    public void setRefreshing(boolean enable) {
        refreshing = enable;
        refreshRequested = refreshing;
        refreshPending = refreshing;
    }

    /**
     * Reads CacheStore only while the field is null. A null from the store leaves the field null,
     * so the next call reads the store again; once a list is held, later calls return it without
     * any read.
     */
    public ArrayList<CityLaLoBean.ResultsBean> loadCities(Context context) {
        if (cityResults == null) {
            cityResults = (ArrayList<CityLaLoBean.ResultsBean>) CacheStore.getInstance(context).getObject("weather_city");
        }
        return cityResults;
    }

    /**
     * The cast requires ForecastStore.findDays to return an ArrayList; any other List
     * implementation throws ClassCastException here.
     */
    public ArrayList<WeatherNewDay> getDailyWeather(Context context, int id) {
        List<WeatherNewDay> list = ForecastStore.findDays(context, id);

        return (ArrayList<WeatherNewDay>) list;
    }

    /**
     * Same rule as getDailyWeather: the cast requires findHours to return an ArrayList.
     */
    public ArrayList<WeatherNewHour> getHourlyWeather(Context context, int id) {
        List<WeatherNewHour> list = ForecastStore.findHours(context, id);

        return (ArrayList<WeatherNewHour>) list;
    }

    /**
     * Reads ForecastStore on every call instead of returning the currentWeather field, so it also
     * sees records saved through other instances.
     */
    public WeatherNewCurrently getCurrentWeather(Context context, int cityId) {
        return ForecastStore.findCurrently(context, cityId);
    }

    /**
     * Geocodes a free-text city name and reports only through broadcasts. It sends
     * weather_city_fail_action when offline, on HTTP failure or on unparsable JSON, and
     * weather_city_success_action on success and also on cancellation. The name is Uri-encoded and
     * the language follows the device locale, so a French device searching "São Paulo" sends
     * address=S%C3%A3o%20Paulo with language=fr.
     */
    public void searchCity(final String city, final Context context) throws MalformedURLException {
        if (!DisplayUtils.isNetworkConnected(context)) {
            context.sendBroadcast(new Intent("weather_city_fail_action"));
            return;
        } else {
            String url = "http://maps.googleapis.com/maps/api/geocode/json?address="
                    + Uri.encode(city) + "&sensor=false&language=" + Locale.getDefault().getLanguage();

            Log.e("path.url+++", url);

            // This changes the shared static client, so the 20-second timeout stays in force for
            // every later send through httpUtils.
            httpUtils.configTimeout(20000);

            EventLogger.getInstance(context).sendEvent(networkEventName, "搜索城市");
            httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                }

                @Override
                public void onCancelled() {
                    super.onCancelled();
                    // The key removed is a fixed template string, not the URL that this search
                    // sends; every outcome removes the same key.
                    pendingRequests.remove("http://api.openweathermap.org/data/2.5/find?q=%1s&type=like&mode=json&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID");
                    context.sendBroadcast(new Intent("weather_city_success_action"));
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String value = responseInfo.result;
                    CityLaLoBean cityBean = null;
                    Gson gson = new Gson();
                    // A JSON syntax error is passed to onFailure by hand. Parse errors and network
                    // errors then follow one path: log, analytics failure event, key removal and
                    // the fail broadcast.
                    try {
                        cityBean = gson.fromJson(value, CityLaLoBean.class);
                    } catch (JsonSyntaxException e) {
                        onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                        return;
                    }
                    // The field is assigned before the success broadcast, so receivers that call
                    // loadCities get the new list straight from memory. The same list is also
                    // written to CacheStore under weather_city for later reads.
                    cityResults = (ArrayList<CityLaLoBean.ResultsBean>) cityBean.getResults();

                    // 搜索成功
                    AnalyticsEventLogger.getInstance(context).logEvent("搜索城市", "成功");
                    CacheStore.getInstance(context).put("weather_city", cityResults);
                    context.sendBroadcast(new Intent("weather_city_success_action"));

                    pendingRequests.remove("http://api.openweathermap.org/data/2.5/find?q=%1s&type=like&mode=json&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID");
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.e(logTag, "Request fail:" + msg);

                    // 搜索失败
                    AnalyticsEventLogger.getInstance(context).logEvent("搜索城市", "失败");

                    pendingRequests.remove("http://api.openweathermap.org/data/2.5/find?q=%1s&type=like&mode=json&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID");
                    context.sendBroadcast(new Intent("weather_city_fail_action"));
                }
            });
        }
    }

    /**
     * 网络请求天气
     * @param latitude
     * @param longitude
     * @param context
     * @param isForSingle
     * @param cityId
     * @param cityName
     */
    public void requestWeather(double latitude, double longitude, final Context context, final boolean isForSingle, final int cityId, final String cityName) {
        // Offline, no request is sent. The shared refreshing flag is cleared, the failure is
        // broadcast in its single-city or general form according to isForSingle, and a no-internet
        // toast is shown.
        if (!DisplayUtils.isNetworkConnected(context)) {
            refreshing = false;
            if (isForSingle) {
                context.sendBroadcast(new Intent("weather_single_fail_action"));
            } else {
                context.sendBroadcast(new Intent("weather_fail_action"));
            }
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        } else {
            RequestBuilder requestBuilder = new RequestBuilder();
            Request request = new Request();
            // The coordinates are sent as strings built by concatenation with Double.toString.
            // 40.7128 becomes "40.7128", while a very small value such as 0.0001 becomes "1.0E-4".
            request.setLat("" + latitude);

            request.setLng("" + longitude);

            // Units are always US. The Fahrenheit preference set below does not change what is
            // requested.
            request.setUnits(Request.Units.US);
            String curLanguage = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();

            Request.Language language = Request.Language.ENGLISH;

            // There is no break, so the last constant whose toString equals the locale's language
            // code wins. With no match the request stays English; a "de" locale switches only if
            // some Language constant prints as "de".
            for (Request.Language candidate: Request.Language.values()) {
                if (curLanguage.equals(candidate.toString())) {
                    language = candidate;
                }
            }

            // Only on first launch does the locale country choose the temperature unit: country
            // "US" stores Fahrenheit, any other country stores Celsius. Later launches keep
            // whatever value was stored.
            if (AppPreferences.isFirstLaunch(context)) {
                if ("US".equals(country))
                    AppPreferences.setUseFahrenheit(context, true);
                else
                    AppPreferences.setUseFahrenheit(context, false);
            }

            request.setLanguage(language);
            request.addExcludeBlock(Request.Block.CURRENTLY);
            request.removeExcludeBlock(Request.Block.CURRENTLY);

            Log.e("weather---request", request.toString());

            //Asynchronous
            requestBuilder.getWeather(request, new ResponseCallback<WeatherResponse>() {

                @Override
                public void onSuccess(WeatherResponse weatherResponse, ApiResponse apiResponse) {

                    // The reply's current and hourly blocks are read here for logging, before
                    // anything is cached or broadcast. A reply missing either block throws at this
                    // point, and no broadcast follows.
                    Log.d(logTag, "Temp: " + weatherResponse.getCurrently().getTemperature());
                    Log.d(logTag, "Summary: " + weatherResponse.getCurrently().getSummary());
                    Log.d(logTag, "Hourly Sum: " + weatherResponse.getHourly().getSummary());

                    // Current conditions are cached first because cacheCurrentWeather assigns the
                    // currentWeather field that the single-city intent attaches. The daily and
                    // hourly records are then saved under the same cityId.
                    cacheCurrentWeather(context, weatherResponse, cityId, cityName);
                    cacheDailyWeather(context, weatherResponse, cityId);
                    cacheHourlyWeather(context, weatherResponse, cityId);

                    // For list requests the intent carries city_id and city_name, the id under
                    // which the records above were just saved.
                    Intent intent = new Intent();
                    if (isForSingle) {
                        intent.setAction("weather_single_fail_action");
                        if (weatherResponse != null) {
                            intent.putExtra("new_current", currentWeather);
                        }
                    } else {
                        // refreshing is static and shared by every loader; it is read here and
                        // cleared below on success and on failure, so a refresh started by
                        // setRefreshing(true) ends with the first reply to arrive.
                        if (refreshing) {
                            intent.setAction("weather_refresh_action");
                        } else {
                            intent.setAction("weather_success_action");
                        }
                        if (weatherResponse != null) {
                            intent.putExtra("city_id", cityId);
                            intent.putExtra("city_name", cityName);
                        }
                    }
                    refreshing = false;
                    context.sendBroadcast(intent);
                    // Success goes to both loggers. The category is either a first-launch one or a
                    // general request one, chosen by the stored first-launch flag.
                    if (AppPreferences.isFirstLaunch(context)) {
                        EventLogger.getInstance(context).sendEvent("第一次进入new", "天气数据加载成功");
                        AnalyticsEventLogger.getInstance(context).logEvent("第一次进入new", "天气数据加载成功");
                    } else {
                        EventLogger.getInstance(context).sendEvent("请求天气数据", "天气数据加载成功");
                        AnalyticsEventLogger.getInstance(context).logEvent("请求天气数据", "天气数据加载成功");
                    }
                }

                @Override
                public void onFailure(RetrofitError retrofitError) {
                    Log.d(logTag, "Error while calling: " + retrofitError.getUrl());
                    Log.d(logTag, retrofitError.toString());

                    // A failed reply always broadcasts the general weather_fail_action, whatever
                    // isForSingle was; only the offline path above picks the single-city failure
                    // action.
                    refreshing = false;
                    context.sendBroadcast(new Intent("weather_fail_action"));

                    if (AppPreferences.isFirstLaunch(context)) {
                        EventLogger.getInstance(context).sendEvent("第一次进入new", "天气数据加载失败");
                        AnalyticsEventLogger.getInstance(context).logEvent("第一次进入new", "天气数据加载失败");
                    } else {
                        EventLogger.getInstance(context).sendEvent("请求天气数据", "天气数据加载失败");
                        AnalyticsEventLogger.getInstance(context).logEvent("请求天气数据", "天气数据加载失败");
                    }

                }
            });
        }
    }

    /**
     * Builds one WeatherNewHour for each hourly data point, tags it with cityId, and saves the
     * whole list in one ForecastStore call. Each timestamp is cast to int before it is stored. An
     * empty data list saves an empty list.
     */
    private void cacheHourlyWeather(Context context, WeatherResponse weatherResponse, int cityId) {
        List<DataPoint> data = weatherResponse.getHourly().getData();
        ArrayList<WeatherNewHour> hours = new ArrayList<WeatherNewHour>();
        for (int i = 0; i < data.size(); i++) {
            WeatherNewHour weatherNewHour = new WeatherNewHour();
            weatherNewHour.setCity_id(cityId);
            weatherNewHour.setVisibility(data.get(i).getVisibility());
            weatherNewHour.setWindSpeed(data.get(i).getWindSpeed());
            weatherNewHour.setWindBearing(data.get(i).getWindBearing());
            weatherNewHour.setTime((int) data.get(i).getTime());
            weatherNewHour.setCloudCover(data.get(i).getCloudClover());
            weatherNewHour.setHumidity(data.get(i).getHumidity());
            weatherNewHour.setDewPoint(data.get(i).getDewPoint());
            weatherNewHour.setTime((int) data.get(i).getTime());
            weatherNewHour.setSummary(data.get(i).getSummary());
            weatherNewHour.setIcon(data.get(i).getIcon());
            weatherNewHour.setPrecipIntensity(data.get(i).getPrecipIntensity());
            weatherNewHour.setPrecipProbability(data.get(i).getPrecipProbability());
            weatherNewHour.setPrecipType(data.get(i).getPrecipType());
            weatherNewHour.setPressure(data.get(i).getPressure());
            weatherNewHour.setOzone(data.get(i).getOzone());
            weatherNewHour.setTemperature(data.get(i).getTemperature());

            hours.add(weatherNewHour);
        }

        ForecastStore.saveHours(context, hours);
    }

    /**
     * Works like cacheHourlyWeather, but for the daily block, and also copies fields that exist
     * only for days, such as sunrise and sunset, min and max temperatures, moon phase and the time
     * of peak precipitation. Each time value read through a cast is narrowed to int.
     */
    private void cacheDailyWeather(Context context, WeatherResponse weatherResponse, int cityId) {
        List<DataPoint> data = weatherResponse.getDaily().getData();
        ArrayList<WeatherNewDay> days = new ArrayList<WeatherNewDay>();
        for (int i = 0; i < data.size(); i++) {
            WeatherNewDay weatherNewDay = new WeatherNewDay();
            weatherNewDay.setCity_id(cityId);
            weatherNewDay.setVisibility(data.get(i).getVisibility());
            weatherNewDay.setWindSpeed(data.get(i).getWindSpeed());
            weatherNewDay.setWindBearing(data.get(i).getWindBearing());
            weatherNewDay.setApparentTemperatureMax(data.get(i).getApparentTemperatureMax());
            weatherNewDay.setApparentTemperatureMin(data.get(i).getApparentTemperatureMin());
            weatherNewDay.setApparentTemperatureMaxTime((int) data.get(i).getApparentTemperatureMaxTime());
            weatherNewDay.setApparentTemperatureMinTime((int) data.get(i).getApparentTemperatureMinTime());
            weatherNewDay.setCloudCover(data.get(i).getCloudClover());
            weatherNewDay.setHumidity(data.get(i).getHumidity());
            weatherNewDay.setDewPoint(data.get(i).getDewPoint());
            weatherNewDay.setTime((int) data.get(i).getTime());
            weatherNewDay.setSummary(data.get(i).getSummary());
            weatherNewDay.setSunriseTime(data.get(i).getSunriseTime());
            weatherNewDay.setSunsetTime(data.get(i).getSunsetTime());
            weatherNewDay.setIcon(data.get(i).getIcon());
            weatherNewDay.setPrecipIntensity(data.get(i).getPrecipIntensity());
            weatherNewDay.setPrecipProbability(data.get(i).getPrecipProbability());
            weatherNewDay.setPrecipType(data.get(i).getPrecipType());
            weatherNewDay.setPressure(data.get(i).getPressure());
            weatherNewDay.setTemperatureMin(data.get(i).getTemperatureMin());
            weatherNewDay.setTemperatureMax(data.get(i).getTemperatureMax());
            weatherNewDay.setMoonPhase(data.get(i).getMoonPhase());
            weatherNewDay.setOzone(data.get(i).getOzone());
            weatherNewDay.setPrecipIntensityMax(data.get(i).getPrecipIntensityMax());
            weatherNewDay.setPrecipIntensityMaxTime(data.get(i).getPrecipIntensityMaxTime());

            days.add(weatherNewDay);
        }

        ForecastStore.saveDays(context, days);

    }

    /**
     * Several current fields arrive as strings and are parsed here. A non-numeric precipitation,
     * pressure, sunrise or sunset value throws NumberFormatException before saveCurrently runs, so
     * nothing is stored. Sunrise, sunset and the day's min and max come from the first daily
     * entry, so the reply must contain at least one day.
     */
    private void cacheCurrentWeather(Context context, WeatherResponse weatherResponse, int id, String cityName) {
        currentWeather = new WeatherNewCurrently();
        currentWeather.setCity_id(id);
        DataPoint data = weatherResponse.getCurrently();
        currentWeather.setTemperature(data.getTemperature());
        currentWeather.setLon(weatherResponse.getLongitude());
        currentWeather.setLat(weatherResponse.getLatitude());
        currentWeather.setCityName(cityName);
        // The refresh time is the device clock in milliseconds when the reply is cached. The
        // reply's own time is stored separately below, cast to int.
        currentWeather.setRefreshTime(System.currentTimeMillis());
        currentWeather.setWindSpeed(data.getWindSpeed());
        currentWeather.setSummary(data.getSummary());
        currentWeather.setApparentTemperature(data.getApparentTemperature());
        currentWeather.setCloudCover(data.getCloudClover());
        currentWeather.setDewPoint(data.getDewPoint());
        currentWeather.setHumidity(data.getHumidity());
        currentWeather.setIcon(data.getIcon());
        currentWeather.setNearestStormDistance(data.getNearestStormDistance());
        currentWeather.setOzone(data.getOzone());
        currentWeather.setPrecipIntensity(Double.parseDouble(data.getPrecipIntensity()));
        currentWeather.setPrecipProbability(Double.parseDouble(data.getPrecipProbability()));
        currentWeather.setPrecipType(data.getPrecipType());
        currentWeather.setPressure(Double.parseDouble(data.getPressure()));
        currentWeather.setTime((int) data.getTime());
        currentWeather.setVisibility(data.getVisibility());
        currentWeather.setSunriseTime(Integer.parseInt(weatherResponse.getDaily().getData().get(0).getSunriseTime()));
        currentWeather.setSunsetTime(Integer.parseInt(weatherResponse.getDaily().getData().get(0).getSunsetTime()));
        currentWeather.setTemperatureMin(weatherResponse.getDaily().getData().get(0).getTemperatureMin());
        currentWeather.setTemperatureMax(weatherResponse.getDaily().getData().get(0).getTemperatureMax());
        // Only the first alert is kept. With no alerts list, or an empty one, the description,
        // title and uri stay unset on the new record.
        if (weatherResponse.getAlerts() != null) {
            if (weatherResponse.getAlerts().size() > 0) {
                currentWeather.setDescription(weatherResponse.getAlerts().get(0).getDescription());
                currentWeather.setTitle(weatherResponse.getAlerts().get(0).getTitle());
                currentWeather.setUri(weatherResponse.getAlerts().get(0).getUri());
            }
        }

        ForecastStore.saveCurrently(context, currentWeather);

    }

    public static WeatherLoader getInstance() {
        return instance;
    }

    /**
     * Entry point for a refresh. Any id other than -1 and the stored auto-location id counts as a
     * saved city: its stored current record supplies the coordinates and name, and if there is no
     * such record the method returns without requesting or stamping a time. Otherwise the
     * auto-located city is refreshed by IP lookup, or by marking a location as pending and
     * starting MyLocationService with request=true. Every other online path stamps the last
     * refresh time once its request has been started.
     */
    public static void refreshWeather(final Context context, int id) {
        if (!DisplayUtils.isNetworkConnected(context)) {
            refreshing = false;
            context.sendBroadcast(new Intent("weather_fail_action"));
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        } else {
            if (id != AppPreferences.getAutoLocationId(context) && id != -1) {
                WeatherNewCurrently locationCurrentlyWeather = ForecastStore.findCurrently(context, id);
                if (locationCurrentlyWeather == null) {
                    return;
                }
                double latitude = locationCurrentlyWeather.getLat();
                double longitude = locationCurrentlyWeather.getLon();
                WeatherLoader.getInstance().requestWeather(latitude, longitude, context, false, id, locationCurrentlyWeather.getCityName());
            } else {
                if (AppPreferences.isIpLocation(context)) {
                    requestWeatherByIp(context);
                } else {
                    // 标志正在刷新
                    AppPreferences.setLocationPending(context, true);
                    // 请求定位
                    Intent intent = new Intent(context, MyLocationService.class);
                    intent.putExtra("request", true);
                    context.startService(intent);
                }
            }
            AppPreferences.setLastRefreshTime(context, System.currentTimeMillis());
        }

    }

    // 自动定位失败: the location is no longer pending, and the screens waiting on it hear so.
    private static void locationFailed(Context context, String msg) {
        AppPreferences.setLocationPending(context, false);

        AnalyticsEventLogger.getInstance(context).logEventWithLabel("第一次进入new", "失败", msg);
        EventLogger.getInstance(context).sendEventWithLabel("自动定位请求天气new", "失败", msg);
        context.sendBroadcast(new Intent("weather_fail_action"));
    }

    /**
     * Turns coordinates into a city for requestWeather, choosing the lookup by device language.
     * For English, the current-weather reply supplies the city name and numeric id, and that id is
     * stored as the location city id. For any other language, a reverse-geocoding reply supplies
     * the short name of the third address component, and the fixed id 5 is used. The last refresh
     * time is stamped as soon as the request is sent, before any reply arrives.
     */
    public static void requestWeatherByLocation(final float lat, final float lon, final Context context) {
        String language = Locale.getDefault().getLanguage();
        if ("en".equals(language)) {
            // %1s prints each float in its toString form, so lat 51.5f and lon -0.12f give the
            // query lat=51.5&lon=-0.12.
            final String url = String.format(
                    "http://api.openweathermap.org/data/2.5/weather?" +
                            "lat=%1s&lon=%2s&mode=json&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID",
                    lat, lon).replaceAll(" ", "");

            Log.v("weather_url", "weather_url:" + url);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(10000);
            httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String value = responseInfo.result;
                    Log.e("current_location", value);
                    Gson gson = new Gson();
                    try {
                        CityANDIdBean cityandidbean = gson.fromJson(value, CityANDIdBean.class);
                        // A null bean, which is what Gson returns for an empty body, only logs an
                        // event. No weather request and no failure broadcast follow.
                        if (cityandidbean != null) {

                            String name = cityandidbean.getName();
                            EventLogger.getInstance(context).sendEvent("定位的城市", name);

                            int responseCityId = cityandidbean.getId();
                            AppPreferences.setLocationCityId(context, responseCityId);
                            WeatherLoader.getInstance().requestWeather(lat, lon, context, false, responseCityId, name);

                            EventLogger.getInstance(context).sendEvent("自动定位请求天气new", "成功");
                            AnalyticsEventLogger.getInstance(context).logEvent("自动定位请求天气new", "成功");

                            if (AppPreferences.isFirstLaunch(context)) {
                                EventLogger.getInstance(context).sendEvent("第一次进入new", "所有数据加载成功");
                                AnalyticsEventLogger.getInstance(context).logEvent("第一次进入new", "所有数据加载成功");
                            }
                        } else {
                            EventLogger.getInstance(context).sendEvent("自动定位请求天气new", "cityANDIdBean==null");
                        }
                    } catch (IllegalStateException | JsonSyntaxException e) {
                        // Parse errors are passed to onFailure by hand, so they end in
                        // locationFailed just as network errors do.
                        onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    locationFailed(context, msg);
                }
            });
        } else {
            // The coordinates are joined into the latlng parameter as float strings, for example
            // 48.85,2.35. The reply language follows the device locale.
            final String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
                    + lat
                    + ","
                    + lon
                    + "&sensor=false&language="
                    + language;

            Log.v("weather_url", "weather_url:" + url);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(10000);
            httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String value = responseInfo.result;
                    Log.e("current_location", value);
                    Gson gson = new Gson();
                    try {
                        CityNameBean citynamebean = gson.fromJson(value, CityNameBean.class);
                        // If the reply has no results, or the first result has fewer than three
                        // address components, nothing follows: no weather request and no failure
                        // broadcast.
                        if (citynamebean != null && citynamebean.getResults().size() > 0) {

                            List<CityNameBean.ResultsBean.AddressComponentsBean> address_components = citynamebean.getResults().get(0).getAddress_components();
                            if (address_components.size() > 2) {
                                String cityName = address_components.get(2).getShort_name();
                                AppPreferences.setLocationCityId(context, 5);

                                WeatherLoader.getInstance().requestWeather(lat, lon, context, false, 5, cityName);

                                EventLogger.getInstance(context).sendEvent("自动定位请求天气new", "成功");
                                AnalyticsEventLogger.getInstance(context).logEvent("自动定位请求天气new", "成功");

                                if (AppPreferences.isFirstLaunch(context)) {
                                    EventLogger.getInstance(context).sendEvent("第一次进入new", "所有数据加载成功");
                                    AnalyticsEventLogger.getInstance(context).logEvent("第一次进入new", "所有数据加载成功");
                                }
                            }
                        }
                    } catch (IllegalStateException | JsonSyntaxException e) {
                        onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    locationFailed(context, msg);
                }
            });
        }
        AppPreferences.setLastRefreshTime(context, System.currentTimeMillis());
    }

    /**
     * Finds the device's location from its public IP. It stores the query field of the reply as
     * the user IP and then calls requestWeatherByLocation with the reply's coordinates. Transport
     * errors and unparsable JSON end in weather_fail_action, while a null bean does nothing.
     */
    public static void requestWeatherByIp(final Context context) {
        final String url = "http://ip-api.com/json";
        Log.v("ip", "ip:" + url);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(10000);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String value = responseInfo.result;
                Log.e("responseinfo", value);
                Gson gson = new Gson();
                try {
                    IPBean ipbean = gson.fromJson(value, IPBean.class);
                    if (ipbean != null) {
                        EventLogger.getInstance(context).sendEvent("新用户", "ip定位成功");
                        AnalyticsEventLogger.getInstance(context).logEvent("新用户", "ip定位成功");
                        AppPreferences.setUserIp(context, ipbean.getQuery());
                        // The coordinates go through String.valueOf and Float.parseFloat, so a
                        // double such as 40.7128 is narrowed to the nearest float before the
                        // lookup.
                        WeatherLoader.getInstance().requestWeatherByLocation(Float.parseFloat(String.valueOf(ipbean.getLat())), Float.parseFloat(String.valueOf(ipbean.getLon())), context);
                    }
                } catch (IllegalStateException | JsonSyntaxException e) {
                    onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                EventLogger.getInstance(context).sendEvent("新用户", "ip定位失败");
                // The label sent to the analytics logger differs from the one sent to the event
                // logger just above.
                AnalyticsEventLogger.getInstance(context).logEvent("新用户", "ip定位成功失败");
                // This broadcast is the only failure signal for the IP path; nothing here clears
                // the location-pending flag.
                context.sendBroadcast(new Intent("weather_fail_action"));
            }
        });

    }

}
