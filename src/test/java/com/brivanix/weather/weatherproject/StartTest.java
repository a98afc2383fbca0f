package com.brivanix.weather.weatherproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.activity.MainAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        assertSame(MyApplication.instance, activity.getApplication());
        assertSame(app, MyApplication.appContext);
    }

    @Test
    public void aFirstStartWaitsForTheDevicesLocationThenShowsThatCity() {
        TestEnv.resetStatics();
        TestEnv.server();
        MainAppActivity activity = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestEnv.runStartedServices();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(AppPreferences.isFirstOpenApp(app));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-33.8688);
        fix.setLongitude(151.2093);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TestEnv.awaitBroadcast("weather_success_action");
        TestEnv.settle(200);

        assertEquals("Sydney", activity.getActionBar().getTitle().toString());
        assertEquals(AppPreferences.getAutoLocationId(app), AppPreferences.getNeedShowCity(app));
        TextView temp = activity.findViewById(R.id.today_weather_temp);
        assertTrue(temp.getText().length() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
