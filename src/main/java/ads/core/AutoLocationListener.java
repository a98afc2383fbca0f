/*
 * Receives network-provider location fixes and stores each fix's coordinates. Except on the first
 * app open, it then turns the coordinates into a city through a reverse lookup and asks
 * WeatherLoader for that city's weather. startLocating registers this object with the
 * LocationManager, and the finishing paths call stopLocating, which unregisters it and clears the
 * shared locationManager field. Failures go through the Handler: message 0 shows a toast after 3
 * seconds and message 1 opens SearchCityActivity after 5 seconds, so the error shows before the
 * user is moved to manual city search.
 */
package ads.core;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.widget.Toast;

import com.brivanix.weather.weatherproject.activity.SearchCityActivity;
import com.brivanix.weather.weatherproject.bean.CityANDIdBean;
import com.brivanix.weather.weatherproject.bean.CityNameBean;
import com.brivanix.weatherleo.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;
import java.util.Locale;

public class AutoLocationListener implements LocationListener {
    private Context mContext;
    private LocationManager locationManager;

    public AutoLocationListener(Context context) {
        this.mContext = context;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this listener, so it
     * must be constructed on a thread that has one (normally the main thread), or construction
     * throws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 only informs the user; message 1 moves them on. The failure paths in this
            // class always post both, 0 at 3000 ms and 1 at 5000 ms.
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, R.string.locate_fail, Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    try {
                        EventLogger.getInstance(mContext).sendEvent("自动定位失败new", "跳转到SearchCityActivity");
                        AnalyticsEventLogger.getInstance(mContext).logEvent("自动定位失败new", "跳转到SearchCityActivity");
                        Intent intent = new Intent(mContext, SearchCityActivity.class);
                        // mContext need not be an Activity, and starting an activity from a
                        // non-Activity context requires a new task. If the start is still refused,
                        // the AndroidRuntimeException is swallowed so the delayed message cannot
                        // crash the app.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (AndroidRuntimeException e) {
                    }
                    break;
            }
        }
    };
    @Override
    public void onLocationChanged(Location location) {
        // A null fix is only logged here; both branches below check for null again before reading
        // coordinates.
        if (location == null) {
            EventLogger.getInstance(mContext).sendEvent("自动定位失败new", "location==null");
            AnalyticsEventLogger.getInstance(mContext).logEvent("自动定位失败new", "location==null");
        }

        // On the first app open the fix is only saved and updates are stopped; no city lookup or
        // weather request is made on this path.
        if (AppPreferences.isFirstOpenApp(mContext)) {
            if (null != location) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                Log.e("longtitude", longitude + "");
                Log.e("latitude", latitude + "");
                AppPreferences.setAutoLocationLatLon(mContext, latitude, longitude);
            }

            stopLocating();
        } else {
            if (null != location) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                Log.e("longtitude", longitude + "");
                Log.e("latitude", latitude + "");
                AppPreferences.setAutoLocationLatLon(mContext, latitude, longitude);
                String lat = location.getLatitude() + "";
                // A latitude of Double.MIN_VALUE is treated as a failed fix
                if ("4.9E-324".equals(lat)) {
                    AppPreferences.setAutoLocation(mContext, false);
                    // Both failure messages are queued and auto-location is switched off, so the
                    // user ends up choosing a city by hand.
                    handler.sendEmptyMessageDelayed(0, 3 * 1000);
                    handler.sendEmptyMessageDelayed(1, 5 * 1000);
                    EventLogger.getInstance(mContext).sendEvent("自动定位失败new", "4.9E-324");
                    AnalyticsEventLogger.getInstance(mContext).logEvent("自动定位失败new", "4.9E-324");
                    stopLocating();
                } else {
                    // Returning without stopLocating leaves the registration active, so the next
                    // fix (at least 1 s and 10 m later, per startLocating) repeats the whole
                    // attempt once the network is back.
                    boolean networkAvailable = DisplayUtils.isNetworkConnected(mContext);
                    if (!networkAvailable) {
                        EventLogger.getInstance(mContext).sendEvent("自动定位失败new", "没有网");
                        return;
                    }

                    // The device language selects the lookup service: English uses the weather
                    // endpoint, which returns a city name and id. Every other language uses the
                    // geocoding endpoint with that language, so the place name comes back
                    // localised.
                    String language = Locale.getDefault().getLanguage();

                    if ("en".equals(language)) {
                        // The coordinates are formatted into the query string and any spaces are
                        // stripped afterwards, so the URL has none.
                        String weather_url = String.format(
                                        "https://api.openweathermap.org/data/2.5/weather?lat=%1s&lon=%2s&mode=json&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID",
                                        latitude, longitude)
                                .replaceAll(" ", "");
                        Log.v("weather_url", "weather_url:" + weather_url);
                        final HttpUtils httpUtils = new HttpUtils();
                        // The timeout is 10000 ms; a timeout arrives as onFailure and leads to the
                        // same toast and redirect as any other error.
                        httpUtils.configTimeout(10000);
                        httpUtils.send(HttpRequest.HttpMethod.GET, weather_url,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        Log.e("current_location", responseInfo.result);

                                        Gson gson = new Gson();
                                        try {
                                            // Gson maps the JSON onto CityANDIdBean. The service's
                                            // city id becomes the stored auto-location id and is
                                            // passed to requestWeather along with the name.
                                            CityANDIdBean cityANDIdBean = gson.fromJson(responseInfo.result, CityANDIdBean.class);
                                            if (null != cityANDIdBean) {
                                                String name = cityANDIdBean.getName();
                                                EventLogger.getInstance(mContext).sendEvent("定位的城市", name);
                                                int id = cityANDIdBean.getId();
                                                AppPreferences.setAutoLocationId(mContext, id);
                                                WeatherLoader.getInstance().requestWeather(latitude, longitude, mContext, false, id, name);
                                                EventLogger.getInstance(mContext).sendEvent("自动定位请求天气new", "成功");
                                                AnalyticsEventLogger.getInstance(mContext).logEvent("自动定位请求天气new", "成功");

                                                // The first-open flag is read again here because
                                                // this callback runs later. On this branch the flag
                                                // was false when the fix arrived, so the extra event
                                                // fires only if the flag has changed since.
                                                if (AppPreferences.isFirstOpenApp(mContext)) {
                                                    EventLogger.getInstance(mContext).sendEvent("第一次进入new", "所有数据加载成功");
                                                    AnalyticsEventLogger.getInstance(mContext).logEvent("第一次进入new", "所有数据加载成功");
                                                }
                                            } else {
                                                EventLogger.getInstance(mContext).sendEvent("自动定位请求天气new", "cityANDIdBean==null");
                                            }
                                        } catch (IllegalStateException | JsonSyntaxException ex) {
                                            // Malformed JSON is routed into onFailure so a bad
                                            // body gets the same user-facing handling as a network
                                            // error.
                                            onFailure(new HttpException(ex.getMessage(), ex), ex.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        handler.sendEmptyMessageDelayed(0, 3 * 1000);
                                        handler.sendEmptyMessageDelayed(1, 5 * 1000);
                                        // Turning auto-location off, together with the delayed
                                        // redirect to SearchCityActivity, makes a manual city
                                        // choice the fallback.
                                        AppPreferences.setAutoLocation(mContext, false);
                                        AnalyticsEventLogger.getInstance(mContext).logEventWithLabel("第一次进入new", "失败", msg);
                                        EventLogger.getInstance(mContext).sendEventWithLabel("自动定位请求天气new", "失败", msg);
                                    }
                                });
                    } else {
                        // Latitude and longitude are joined with a comma in the latlng parameter,
                        // e.g. 51.5 and -0.12 give "latlng=51.5,-0.12".
                        String geocodeUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&sensor=false&language=" + language;
                        Log.v("weather_url", "weather_url:" + geocodeUrl);
                        final HttpUtils httpUtils = new HttpUtils();
                        httpUtils.configTimeout(10000);
                        httpUtils.send(HttpRequest.HttpMethod.GET, geocodeUrl,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        Log.e("current_location", responseInfo.result);

                                        Gson gson = new Gson();
                                        try {
                                            CityNameBean cityNameBean = gson.fromJson(responseInfo.result, CityNameBean.class);
                                            boolean hasResults = false;
                                            hasResults = null != cityNameBean;
                                            // The && short-circuits, so getResults() is never
                                            // called on a null bean.
                                            hasResults = hasResults && cityNameBean.getResults().size() > 0;

                                            if (hasResults) {
                                                List<CityNameBean.ResultsBean.AddressComponentsBean>
                                                        address_components = cityNameBean
                                                        .getResults().get(0).getAddress_components();
                                                // Only the first result is used, and its third
                                                // address component (index 2) supplies the short
                                                // city name. With two or fewer components nothing
                                                // happens, not even a failure message.
                                                if (address_components.size() > 2) {
                                                    String name = address_components.get(2)
                                                            .getShort_name();
                                                    // This branch has no service city id, so the fixed
                                                    // id 5 is stored and sent with the name instead.
                                                    AppPreferences.setAutoLocationId(mContext, 5);
                                                    WeatherLoader.getInstance().requestWeather(latitude, longitude, mContext, false, 5, name);
                                                    EventLogger.getInstance(mContext).sendEvent("自动定位请求天气new", "成功");
                                                    AnalyticsEventLogger.getInstance(mContext).logEvent("自动定位请求天气new", "成功");

                                                    if (AppPreferences.isFirstOpenApp(mContext)) {
                                                        EventLogger.getInstance(mContext).sendEvent("第一次进入new", "所有数据加载成功");
                                                        AnalyticsEventLogger.getInstance(mContext).logEvent("第一次进入new", "所有数据加载成功");
                                                    }
                                                }
                                            }
                                        } catch (IllegalStateException | JsonSyntaxException ex) {
                                            // As in the English branch, parse errors go to this
                                            // callback's onFailure, which here only logs.
                                            onFailure(new HttpException(ex.getMessage(), ex), ex.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        // Unlike the English branch, a failure here only records
                                        // an analytics event: no toast, no redirect, and
                                        // auto-location stays on.
                                        AnalyticsEventLogger.getInstance(mContext).logEventWithLabel("第一次进入new", "失败", msg);
                                    }
                                });
                    }

                    // This runs right after the request is handed to HttpUtils, whose result
                    // arrives later through the callback. Updates therefore stop, and the refresh
                    // time is recorded, before the lookup has finished.
                    stopLocating();
                    AppPreferences.setRefreshTime(mContext, System.currentTimeMillis());
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    public void startLocating() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only checks that the device has a network provider at all, not whether it is switched
        // on. A disabled provider still registers but may never deliver a fix.
        boolean isNetEnabled = locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null;

        if (isNetEnabled) {
            Log.i("正在定位", "正在定位");
            // Fixes are requested at most once per 1000 ms and only after at least 10 m of
            // movement. Updates keep arriving until a path in onLocationChanged calls
            // stopLocating.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1 * 1000, 10, this);
        } else {
            // Without a network provider there is nothing to wait for, so the usual failure
            // sequence of toast then city search is scheduled at once.
            handler.sendEmptyMessageDelayed(0, 3 * 1000);
            handler.sendEmptyMessageDelayed(1, 5 * 1000);
        }
    }

    /**
     * Clearing locationManager makes repeated calls harmless, since each stop path may run several
     * times; startLocating fetches the manager again.
     */
    public void stopLocating() {
        if (null != locationManager) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }
}
