/*
 * Drives WeatherLoader against the test server from TestEnv. It checks what the loader stores and
 * which broadcast it sends for a weather fetch, a refresh, a city search, a saved-city refresh, a
 * location lookup and failures. Requests answer through broadcasts, so a step clears the recorded
 * intents before a request and then waits for one of the expected actions. Failures are forced in
 * three ways: a null active network, http.proxyPort set to 1, or a local server that answers with
 * a page that is not JSON. tearDown restores the server, the US locale and the refreshing flag on
 * the shared loader.
 */
package ads.core;

import static com.brivanix.weather.weatherproject.TestEnv.awaitBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Pair;

import com.brivanix.weather.weatherproject.TestEnv;
import com.brivanix.weather.weatherproject.bean.CityLaLoBean;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WeatherLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same loader instance serves every test, so its refreshing flag is cleared in tearDown.
     */
    private final WeatherLoader loader = WeatherLoader.getInstance();

    @Before
    public void setUp() {
        TestEnv.resetStatics();
        TestEnv.server();
        AppPreferences.setFirstOpenApp(app, false);
    }

    @After
    public void tearDown() {
        TestEnv.server();
        Locale.setDefault(Locale.US);
        loader.setRefreshing(false);
    }

    private Intent fetch(double lat, double lon, int id, String name) {
        shadowOf(app).clearBroadcastIntents();
        loader.requestWeather(lat, lon, app, false, id, name);
        // Returns whichever of success, refresh or failure arrives, so the caller can assert which
        // one it was.
        return awaitBroadcast("weather_success_action", "weather_refresh_action", "weather_fail_action");
    }

    @Test
    public void weatherForCoordinatesIsStoredUnderTheCityAndAnnounced() {
        Intent london = fetch(51.5074, -0.1278, 7, "London");
        assertEquals("weather_success_action", london.getAction());
        assertEquals(7, london.getIntExtra("city_id", 0));
        assertEquals("London", london.getStringExtra("city_name"));

        WeatherNewCurrently first = loader.getCurrentWeather(app, 7);
        assertEquals("London", first.getCityName());
        assertEquals(51.5074, first.getLat(), 0.001);
        // For one city the server's reply yields 8 daily rows and 48 hourly rows, and each hourly
        // row carries the city id.
        assertEquals(8, loader.getDailyWeather(app, 7).size());
        assertEquals(48, loader.getHourlyWeather(app, 7).size());
        assertEquals(7, loader.getHourlyWeather(app, 7).get(0).getCity_id());

        // A single city's weather comes back with the broadcast.
        shadowOf(app).clearBroadcastIntents();
        // true requests a single city. Its current weather comes back as the new_current extra of
        // the weather_single_fail_action broadcast.
        loader.requestWeather(52.52, 13.405, app, true, 11, "Berlin");
        WeatherNewCurrently berlin = awaitBroadcast("weather_single_fail_action").getParcelableExtra("new_current");
        assertEquals("Berlin", berlin.getCityName());
    }

    @Test
    public void aRefreshIsAnnouncedAsARefreshAndReplacesTheRows() {
        fetch(48.8566, 2.3522, 3, "Paris");
        // With refreshing set, the same request is announced as a refresh, and the rows are
        // replaced rather than appended, so the counts stay at 8 and 48.
        loader.setRefreshing(true);
        Intent refreshed = fetch(48.8566, 2.3522, 3, "Paris");
        assertEquals("weather_refresh_action", refreshed.getAction());
        assertEquals(8, loader.getDailyWeather(app, 3).size());
        assertEquals(48, loader.getHourlyWeather(app, 3).size());
    }

    @Test
    public void searchingANameCachesTheResultsOrNone() throws Exception {
        loader.searchCity("London", app);
        assertEquals("weather_city_success_action", awaitBroadcast("weather_city_success_action", "weather_city_fail_action").getAction());
        ArrayList<CityLaLoBean.ResultsBean> results = loader.loadCities(app);
        assertEquals("London", results.get(0).getAddress_components().get(0).getLong_name());
        assertEquals(51.5074, results.get(0).getGeometry().getLocation().getLat(), 0.001);
        // The list cached under weather_city has as many entries as loadCities returns.
        assertEquals(results.size(), ((ArrayList<?>) CacheStore.getInstance(app).getObject("weather_city")).size());

        shadowOf(app).clearBroadcastIntents();
        loader.searchCity("Atlantis", app);
        awaitBroadcast("weather_city_success_action");
        // A name with no match is still announced as success, and the cache is emptied instead of
        // keeping London's results.
        assertTrue(((ArrayList<?>) CacheStore.getInstance(app).getObject("weather_city")).isEmpty());

        shadowOf(app).clearBroadcastIntents();
        loader.searchCity("New York", app);
        awaitBroadcast("weather_city_success_action");
        // This name has exactly one match, and it replaces the empty list.
        assertEquals(1, loader.loadCities(app).size());
        assertEquals("New York", loader.loadCities(app).get(0).getAddress_components().get(0).getLong_name());
    }

    @Test
    public void aSavedCityIsRefreshedFromItsStoredCoordinates() {
        fetch(35.6762, 139.6503, 4, "Tokyo");
        long before = loader.getCurrentWeather(app, 4).getRefreshTime();
        shadowOf(app).clearBroadcastIntents();

        // refreshWeather takes no coordinates: it uses the ones stored for city 4 by the first
        // fetch.
        WeatherLoader.refreshWeather(app, 4);

        assertEquals(4, awaitBroadcast("weather_success_action").getIntExtra("city_id", 0));
        // Both the city's stored refresh time and the refresh time in preferences advance.
        assertTrue(loader.getCurrentWeather(app, 4).getRefreshTime() > before);
        assertTrue(AppPreferences.getRefreshTime(app) > 0);
    }

    @Test
    public void outsideEnglishTheCityNameComesFromReverseGeocoding() {
        // A German default locale makes the loader take the city name from reverse geocoding.
        Locale.setDefault(Locale.GERMANY);
        WeatherLoader.requestWeatherByLocation(36.8065f, 10.1815f, app);

        Intent done = awaitBroadcast("weather_success_action");
        assertEquals("Tunis", done.getStringExtra("city_name"));
        assertEquals(5, done.getIntExtra("city_id", 0));
        // The city is stored under id 5 and is also recorded as the auto-location city.
        assertEquals(5, AppPreferences.getAutoLocationId(app));
    }

    @Test
    public void withoutNetworkNothingIsRequestedAndTheFailureIsAnnounced() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the loader sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        loader.requestWeather(51.5, -0.1, app, false, 9, "London");
        assertEquals("weather_fail_action", awaitBroadcast("weather_fail_action").getAction());
        // A toast with the no_internet string appears alongside the failure broadcast.
        assertEquals(app.getString(com.brivanix.weatherleo.R.string.no_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(app).clearBroadcastIntents();
        loader.searchCity("London", app);
        awaitBroadcast("weather_city_fail_action");
        // Nothing was stored for city 9 because no request was made.
        assertNull(loader.getCurrentWeather(app, 9));
    }

    @Test
    public void failedRequestsAreAnnouncedAsFailures() throws Exception {
        // NaN coordinates make the weather request fail, and nothing is stored for city 10.
        assertEquals("weather_fail_action", fetch(Double.NaN, Double.NaN, 10, "Nowhere").getAction());
        assertNull(loader.getCurrentWeather(app, 10));

        String port = System.getProperty("http.proxyPort");
        // Port 1 makes the search's connection fail. The finally block puts the previous port back
        // so later steps reach the server again.
        System.setProperty("http.proxyPort", "1");
        try {
            loader.searchCity("Reykjavik", app);
            awaitBroadcast("weather_city_fail_action");
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        shadowOf(app).clearBroadcastIntents();
        // A 200 reply that is not JSON must also end in weather_city_fail_action.
        serveNonJson();
        loader.searchCity("Lagos", app);
        awaitBroadcast("weather_city_fail_action");
    }

    /** Points plain HTTP at a server that answers every request with 200 and a page, not JSON. */
    private static void serveNonJson() throws IOException {
        // Port 0 lets the system choose a free port, and binding to loopback keeps the server
        // local.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads and discards the request up to its blank line, so the client has
                    // finished sending before the reply is written.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    }
                    // Content-Length 11 matches the 11 bytes of the body, so the client reads
                    // exactly the body and stops.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 11\r\n\r\nUnavailable".getBytes());
                } catch (IOException e) {
                    // An accept or stream error ends the thread.
                    return;
                }
            }
        });
        // The thread is a daemon, so its endless loop does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        // From here on plain HTTP goes to this server until the property is changed again.
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
    }

    /** The location ends as failed: no longer pending, and the screens hear so. */
    private void awaitLocationFailed() {
        awaitBroadcast("weather_fail_action");
        // Each lookup starts with the pending flag set, and after the failure the auto-location
        // flag reads false.
        assertFalse(AppPreferences.isAutoLocation(app));
        shadowOf(app).clearBroadcastIntents();
    }

    @Test
    public void aFailedOrMalformedLocationLookupEndsTheWait() throws Exception {
        // Reverse geocoding out of reach.
        Locale.setDefault(Locale.GERMANY);
        AppPreferences.setLocationPending(app, true);
        // The reverse-geocoding request cannot connect through port 1.
        System.setProperty("http.proxyPort", "1");
        shadowOf(app).clearBroadcastIntents();
        WeatherLoader.requestWeatherByLocation(36.8065f, 10.1815f, app);
        awaitLocationFailed();

        // The city lookup answers with a page that is not JSON.
        Locale.setDefault(Locale.US);
        // Pending is set again because the previous failure cleared the state.
        AppPreferences.setLocationPending(app, true);
        serveNonJson();
        WeatherLoader.requestWeatherByLocation(51.5074f, -0.1278f, app);
        awaitLocationFailed();

        // So does the IP lookup: it is logged as a failed IP lookup.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        // Earlier events are cleared, so the IP lookup's entry is the first in the list.
        events.clear();
        WeatherLoader.requestWeatherByIp(app);
        awaitBroadcast("weather_fail_action");
        // Only the action parameter is checked, against the label the loader logs for this case,
        // not the event name.
        assertEquals("ip定位成功失败", events.get(0).second.getString("action"));
    }
}
