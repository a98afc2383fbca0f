/*
 * Checks the city features: searching and adding a city, the hint for an unknown name or no
 * network, hot cities, choosing and deleting cities in the main page's list, and the picker. setUp
 * stores weather for London under id 1 and Cairo under id 2 through WeatherLoader, waiting for
 * each answer, and marks city 1 as shown. tearDown ends the services a test ran and puts the
 * default locale back to US, since both outlive a single test.
 */
package com.brivanix.weather.weatherproject.activity;

import static com.brivanix.weather.weatherproject.TestEnv.awaitBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.TestEnv;
import com.brivanix.weather.weatherproject.service.BackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ads.core.AppPreferences;
import ads.core.ForecastStore;
import ads.core.WeatherLoader;

@RunWith(RobolectricTestRunner.class)
public class CitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Starts empty, so tearDown has nothing to end in tests that run no service.
     */
    private List<Service> services = new ArrayList<>();

    @Before
    public void setUp() {
        TestEnv.resetStatics();
        TestEnv.server();
        AppPreferences.setFirstOpenApp(app, false);
        // London is stored before Cairo, so London is the first card in the main page's list and
        // Cairo the second. The tap and delete tests rely on this order.
        store(1, "London", 51.5074, -0.1278);
        store(2, "Cairo", 30.0444, 31.2357);
        AppPreferences.setNeedShowCity(app, 1);
    }

    @After
    public void tearDown() {
        // Android ends the app's services with the app; their timers would run on into the next test.
        for (Service service : services) {
            service.onDestroy();
        }
        Locale.setDefault(Locale.US);
    }

    /**
     * Recorded broadcasts are cleared first because awaitBroadcast scans every broadcast sent so
     * far. Without the clear, storing Cairo would return at once on London's earlier
     * weather_success_action.
     */
    private void store(int id, String name, double lat, double lon) {
        shadowOf(app).clearBroadcastIntents();
        WeatherLoader.getInstance().requestWeather(lat, lon, app, false, id, name);
        awaitBroadcast("weather_success_action");
    }

    /**
     * Collects every view under root with that id, depth-first and root first. Repeated items such
     * as the list's cards therefore come back in list order.
     */
    private static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /**
     * Submits the name in the search field (setQuery with submit set to true) and waits for the
     * city search answer. It then settles 300 ms so the result list is filled.
     */
    private SearchCityActivity search(Intent intent, String name) {
        SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class, intent).setup().get();
        shadowOf(app).clearBroadcastIntents();
        ((SearchView) search.findViewById(R.id.et_search_city)).setQuery(name, true);
        awaitBroadcast("weather_city_success_action");
        TestEnv.settle(300);
        return search;
    }

    @Test
    public void aSearchedCityIsAddedStoredAndShown() {
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        main.findViewById(R.id.contentImg).performClick();
        // The image opens SearchCityActivity for a result. Its intent is reused so the search runs
        // as the main page started it.
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SearchCityActivity.class.getName(), add.getComponent().getClassName());

        SearchCityActivity search = search(add, "Paris");
        ListView results = search.findViewById(R.id.lv_city);
        assertEquals("Paris", ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.tv_city)).getText().toString());
        // Choosing a result is expected to take the next id, one below the counter read here. If
        // the counter reads -2, the city should be stored under -3.
        int id = AppPreferences.getSearchCityId(app) - 1;
        shadowOf(app).clearBroadcastIntents();
        results.performItemClick(null, 0, 0);
        awaitBroadcast("weather_success_action");
        TestEnv.settle(200);

        assertEquals(id, AppPreferences.getNeedShowCity(app));
        assertEquals("Paris", WeatherLoader.getInstance().getCurrentWeather(app, id).getCityName());
        assertEquals("Paris", main.getActionBar().getTitle().toString());
        // Three cards: London and Cairo from setUp, plus Paris.
        assertEquals(3, all(main.findViewById(R.id.city_list), R.id.city_name).size());
    }

    @Test
    public void anUnknownNameShowsTheHintAndClearingBringsBackTheHotCities() {
        // The default locale is JVM-wide, which is why tearDown restores it.
        Locale.setDefault(new Locale("ar", "IQ"));
        // Atlantis is expected to find no city, which leaves the fail hint visible.
        SearchCityActivity search = search(new Intent(app, SearchCityActivity.class), "Atlantis");
        TextView hint = search.findViewById(R.id.tv_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(search.getString(R.string.weather_set_city_search_fail_text), hint.getText().toString());

        shadowOf(app).clearBroadcastIntents();
        SearchView field = search.findViewById(R.id.et_search_city);
        field.setQuery("London", true);
        awaitBroadcast("weather_city_success_action");
        TestEnv.settle(300);
        // A result list hides the hot cities. Emptying the query without submitting must bring
        // them back.
        assertEquals(View.GONE, search.findViewById(R.id.ll_hot_city).getVisibility());
        field.setQuery("", false);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_hot_city).getVisibility());
    }

    @Test
    public void aSearchWithoutNetworkClosesTheDialogAndShowsTheHint() {
        SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        // The network is removed only after setup, so only the search sees no active network. With
        // no broadcast to await, the test settles briefly.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((SearchView) search.findViewById(R.id.et_search_city)).setQuery("Paris", true);
        TestEnv.settle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(search.getString(R.string.weather_set_city_search_fail_text), ((TextView) search.findViewById(R.id.tv_hint)).getText().toString());
    }

    @Test
    public void aHotCityIsRequestedUnderTheNextIdAndAnnounced() {
        // Under ar-IQ, the first hot city is expected to be Baghdad.
        Locale.setDefault(new Locale("ar", "IQ"));
        SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        shadowOf(app).clearBroadcastIntents();
        android.widget.GridView grid = search.findViewById(R.id.gv_pop_city);
        grid.performItemClick(null, 0, 0);

        // Tapping a hot city sets the search counter to -3. weather_cityadd_action must come, and
        // the weather_success_action that follows must carry city_id -3.
        assertEquals(-3, AppPreferences.getSearchCityId(app));
        awaitBroadcast("weather_cityadd_action");
        assertEquals(-3, awaitBroadcast("weather_success_action").getIntExtra("city_id", 0));
        assertEquals("Baghdad", WeatherLoader.getInstance().getCurrentWeather(app, -3).getCityName());
    }

    @Test
    public void tappingACityShowsItMovesTheMarkAndTheNotificationFollows() {
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        // BackService posts the notification checked at the end. It is kept so tearDown can end
        // it.
        services = TestEnv.runStartedServices(BackService.class);
        TestEnv.settle(100);
        View menu = main.findViewById(R.id.city_list);
        List<View> cards = all(menu, R.id.content_layout);
        // Card index 1 is Cairo, in the order setUp stored the cities.
        cards.get(1).performClick();
        TestEnv.settle(100);

        assertEquals(2, AppPreferences.getNeedShowCity(app));
        assertEquals("Cairo", main.getActionBar().getTitle().toString());
        // Only the shown city's card has its check mark visible.
        List<View> marks = all(menu, R.id.city_select);
        assertEquals(View.GONE, marks.get(0).getVisibility());
        assertEquals(View.VISIBLE, marks.get(1).getVisibility());
        assertEquals("Cairo", ((TextView) TestEnv.notificationView(1123).findViewById(R.id.notification_city)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editModeShowsTheDeleteButtonsAndDeletingTheShownCityShowsTheLocatedOne() {
        // Cairo is made the located city, so deleting London, the shown city, is expected to show
        // Cairo.
        AppPreferences.setAutoLocationId(app, 2);
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        View edit = main.findViewById(R.id.edit_city);
        edit.performClick();
        // One second of main-looper time lets edit mode's delayed changes finish. The edit view is
        // then drawn once into a 1x1 bitmap, which needs the NATIVE graphics mode, before the
        // alphas are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        edit.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        List<View> deletes = all(main.findViewById(R.id.city_list), R.id.delete_btn);
        for (View delete : deletes) {
            // 255 is fully opaque, so every delete button must be fully shown.
            assertEquals(255, ((ImageView) delete).getDrawable().getAlpha());
        }
        // The first delete button belongs to London's card.
        deletes.get(0).performClick();
        TestEnv.settle(500);

        assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // London's current, daily and hourly rows must all be gone, while Cairo's current row
        // stays.
        assertNull(ForecastStore.findCurrently(app, 1));
        assertEquals(0, ForecastStore.findDays(app, 1).size());
        assertEquals(0, ForecastStore.findHours(app, 1).size());
        assertNotNull(ForecastStore.findCurrently(app, 2));
        assertEquals(2, AppPreferences.getNeedShowCity(app));
        assertEquals("Cairo", main.getActionBar().getTitle().toString());
        assertEquals(1, all(main.findViewById(R.id.city_list), R.id.city_name).size());
    }

    @Test
    public void thePickerReturnsTheLocation() {
        Activity picker = Robolectric.buildActivity(CityListActivity.class).setup().get();
        ((ListView) picker.findViewById(R.id.lv_city)).performItemClick(null, 0, 0);
        // The picker's first row returns city id -1.
        assertEquals(-1, shadowOf(picker).getResultIntent().getIntExtra("city_id", 0));
    }
}
