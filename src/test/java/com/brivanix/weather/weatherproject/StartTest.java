/*
 * Checks the app's start paths under Robolectric: the launcher intent, a first start that locates
 * the user by IP and then follows the device, a failed fix, and the menu's pages. Each test gets a
 * new Application. Tests that load data first call TestEnv.resetStatics. Tests that must skip the
 * first-start path set the first-open flag to false before building MainAppActivity.
 */
package com.brivanix.weather.weatherproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weather.weatherproject.activity.SearchCityActivity;
import com.brivanix.weather.weatherproject.service.BackService;
import com.brivanix.weather.weatherproject.service.MyLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ads.core.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherIntentStartsMainAppActivityUnderMyApplication() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainAppActivity.class.getName(), launch.getComponent().getClassName());

        MainAppActivity activity = Robolectric.buildActivity(MainAppActivity.class, launch).setup().get();
        assertTrue(activity.getApplication() instanceof MyApplication);
        assertTrue(activity.findViewById(R.id.today_weather_temp).isShown());
    }

    /**
     * Hands a network-provider position to the listeners registered with the LocationManager
     * shadow, as if the device had moved there.
     */
    private void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void aFirstStartLocatesTheNewUserByIpAndThePageFollowsTheDevice() {
        TestEnv.resetStatics();
        TestEnv.server();
        // Built with no intent, and with the first-open flag as fresh preferences leave it, so the
        // first-start path runs.
        MainAppActivity activity = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        // Only BackService is run. It is kept so its onDestroy can end it, and its timers, at the
        // end of the test.
        Service back = TestEnv.runStartedServices(BackService.class).get(0);
        // The loading dialog is up while the first request is in flight, and it must be gone once
        // the answer has landed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestEnv.awaitBroadcast("weather_success_action");
        TestEnv.settle(200);

        // London is the city expected from StandInServer's answer for the located IP. The
        // notification must name the same city.
        assertEquals("London", activity.getActionBar().getTitle().toString());
        assertEquals("London", notifiedCity());
        TextView temp = activity.findViewById(R.id.today_weather_temp);
        assertTrue(temp.getText().length() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Later the device is in Sydney: a pull to refresh locates it there and the page follows.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        TestEnv.pull(activity.findViewById(R.id.refreshLayout));
        // The pull is expected to have started MyLocationService. Running it registers the
        // listener that the fix below reaches.
        TestEnv.runStartedServices(MyLocationService.class);
        fix(-33.8688, 151.2093);
        TestEnv.awaitBroadcast("weather_refresh_action");
        TestEnv.settle(200);
        assertEquals("Sydney", activity.getActionBar().getTitle().toString());
        assertEquals("Sydney", notifiedCity());
        back.onDestroy();
    }

    /**
     * Renders notification 1123 and reads its city. It throws if no notification with that id is
     * posted.
     */
    private String notifiedCity() {
        return ((TextView) TestEnv.notificationView(1123).findViewById(R.id.notification_city)).getText().toString();
    }

    @Test
    public void aFailedFixOpensTheSearchAndTheLoadingEndsWithTheMainScreen() {
        TestEnv.resetStatics();
        // Skips the first-start path, so the start locates by the device instead of by IP.
        AppPreferences.setFirstOpenApp(app, false);
        ActivityController<MainAppActivity> main = Robolectric.buildActivity(MainAppActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestEnv.runStartedServices(MyLocationService.class);
        // A latitude of Double.MIN_VALUE with longitude 0 is the fix this test expects the app to
        // treat as failed.
        fix(Double.MIN_VALUE, 0);
        // Five seconds of main-looper time let the app react to the failure. It is then expected
        // to have started SearchCityActivity.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(SearchCityActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The failed fix ends the locating: no further fix reaches the listener.
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());

        // Pausing and stopping the activity must dismiss the loading dialog captured right after
        // setup.
        main.pause().stop();
        assertFalse(loading.isShowing());
    }

    @Test
    public void theMenuLeadsToTheNewsSkinAndRecommendedPagesAndBackReturnsToTheCity() {
        AppPreferences.setFirstOpenApp(app, false);
        MainAppActivity activity = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_news));
        // Each selection is followed by an idle, so the posted view changes are applied before
        // visibility is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.news_refreshLayout).isShown());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_skins));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.lv_skin_list).isShown());

        // Back from an inner page returns to the city page instead of finishing the activity.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.today_weather_temp).isShown());
        assertFalse(activity.isFinishing());

        // Cleared so that the next started service is the one the recommend item starts.
        shadowOf(app).clearStartedServices();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_recommend));
        assertEquals("ACTION_DISPLAY", shadowOf(app).getNextStartedService().getAction());
    }
}
