/*
 * Tests the exported AIDL weather service the way another app would reach it. store() fetches a
 * city's weather under an id and waits for the success broadcast. bind() resolves the service by
 * its action, checks it is exported, and wraps its binder so every call is marshalled through a
 * parcel by the generated proxy. The test compares the proxy's answers with ForecastStore, then
 * switches the shown city and the unit to show that both are read again on each call.
 */
package com.brivanix.weather.weatherproject.service;

import static com.brivanix.weather.weatherproject.TestEnv.awaitBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.brivanix.weather.weatherproject.TestEnv;
import com.brivanix.weather.weatherproject.bean.AIDLWeatherManager;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WidgetNewCurrently;
import com.brivanix.weather.weatherproject.bean.WidgetNewDay;
import com.brivanix.weather.weatherproject.bean.WidgetNewHour;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ads.core.AppPreferences;
import ads.core.DisplayUtils;
import ads.core.ForecastStore;
import ads.core.WeatherLoader;

@RunWith(RobolectricTestRunner.class)
public class AIDLServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestEnv.resetStatics();
        TestEnv.server();
        AppPreferences.setFirstOpenApp(app, false);
    }

    private void store(double lat, double lon, int id, String name) {
        // Cleared before each request so the wait matches this city's success broadcast, not one
        // left from an earlier store.
        shadowOf(app).clearBroadcastIntents();
        WeatherLoader.getInstance().requestWeather(lat, lon, app, false, id, name);
        awaitBroadcast("weather_success_action");
    }

    /** Another app binds by the manifest's action and talks to the service through the proxy. */
    private AIDLWeatherManager bind() {
        // The package makes the intent resolve only within this app, so the check below sees this
        // app's service.
        Intent intent = new Intent("com.brivanix.weather.weatherproject.AIDL_WEATHER").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        assertEquals(AIDLService.class.getName(), info.serviceInfo.name);
        assertTrue(info.serviceInfo.exported);
        // onBind is given the same intent the resolution used.
        IBinder service = Robolectric.buildService(AIDLService.class, intent).create().get().onBind(intent);
        // A binder from another process: no local interface, every call goes through a parcel.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        // The wrapper binder has no local interface, so asInterface returns the generated proxy.
        AIDLWeatherManager client = AIDLWeatherManager.Stub.asInterface(remote);
        // asInterface on the service's own binder gives a different object, so the client here
        // really is the proxy and not the service's own stub.
        assertTrue(client != AIDLWeatherManager.Stub.asInterface(service));
        return client;
    }

    @Test
    public void aBoundClientReadsTheShownCitysWeatherInTheUsersUnit() throws RemoteException {
        store(51.5074, -0.1278, 7, "London");
        // A second stored city is needed to show that switching the shown city changes what the
        // service returns.
        store(1.3521, 103.8198, 8, "Singapore");
        AppPreferences.setNeedShowCity(app, 7);
        AppPreferences.setTemMode(app, true);
        AIDLWeatherManager client = bind();

        WeatherNewCurrently stored = ForecastStore.findCurrently(app, 7);
        WidgetNewCurrently current = client.getWeatherCurrentBean();
        assertEquals("London", current.getCityName());
        assertEquals(7, current.getCity_id());
        // The widget bean holds an int, so the stored temperature is truncated for the comparison.
        assertEquals((int) stored.getTemperature(), current.getTemperature());
        assertEquals(stored.getSummary(), current.getDescription());
        assertEquals(stored.getSunsetTime(), current.getSunsetTime());
        assertEquals("℉", client.getTempIcon());

        List<WeatherNewDay> storedDays = ForecastStore.findDays(app, 7);
        List<WidgetNewDay> days = client.getWeatherDayBean();
        assertEquals(storedDays.size(), days.size());
        // Temperatures are floats, hence the 0.001 tolerance.
        assertEquals(storedDays.get(1).getTemperatureMax(), days.get(1).getTemperatureMax(), 0.001);
        assertEquals(storedDays.get(1).getSummary(), days.get(1).getSummary());
        List<WidgetNewHour> hours = client.getWeatherHourBean();
        assertEquals(ForecastStore.findHours(app, 7).size(), hours.size());
        assertEquals(ForecastStore.findHours(app, 7).get(0).getIcon(), hours.get(0).getIcon());

        // Celsius is converted on the service's side; the city is read again on every call.
        AppPreferences.setTemMode(app, false);
        AppPreferences.setNeedShowCity(app, 8);
        WeatherNewCurrently singapore = ForecastStore.findCurrently(app, 8);
        current = client.getWeatherCurrentBean();
        assertEquals("Singapore", current.getCityName());
        // The service converts the truncated Fahrenheit value, so the expected Celsius is computed
        // from the same int.
        assertEquals(DisplayUtils.fahrenheitToCelsius((int) singapore.getTemperature()), current.getTemperature());
        assertEquals(DisplayUtils.fahrenheitToCelsius((int) ForecastStore.findDays(app, 8).get(0).getTemperatureMin()),
                client.getWeatherDayBean().get(0).getTemperatureMin(), 0.001);
        assertEquals("℃", client.getTempIcon());
    }
}
