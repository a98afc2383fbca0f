/*
 * Checks the settings page against the main page. setUp stores Moscow under id 21 with the
 * temperature mode on, which the first test expects to show Fahrenheit, and makes it the shown
 * city. It then opens settings through the main menu for a result and builds SettingActivity from
 * that same intent. Robolectric does not hand results between these activities, so back forwards
 * the settings result to the main page by hand and idles its looper. Tests that leave another way
 * do the same inline.
 */
package com.brivanix.weather.weatherproject.activity;

import static com.brivanix.weather.weatherproject.TestEnv.awaitBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.TestEnv;
import com.brivanix.weather.weatherproject.service.BackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ads.core.AppPreferences;
import ads.core.WeatherLoader;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainAppActivity main;
    private SettingActivity settings;
    /**
     * The intent that main started for a result. receiveResult is given it to match the pending
     * request.
     */
    private Intent opened;

    @Before
    public void setUp() {
        TestEnv.resetStatics();
        TestEnv.server();
        AppPreferences.setFirstOpenApp(app, false);
        AppPreferences.setTemMode(app, true);
        WeatherLoader.getInstance().requestWeather(55.7558, 37.6173, app, false, 21, "Moscow");
        awaitBroadcast("weather_success_action");
        AppPreferences.setNeedShowCity(app, 21);
        // Cleared so each test starts with no settings change recorded.
        SettingActivity.settingsChanged = false;
        main = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        opened = shadowOf(main).getNextStartedActivityForResult().intent;
        settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
    }

    /**
     * Clicks a settings row, which opens a list dialog, and picks the item at that index.
     */
    private void choose(int row, int item) {
        settings.findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void back() {
        settings.onBackPressed();
        shadowOf(main).receiveResult(opened, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        shadowOf(main.getMainLooper()).idle();
    }

    @Test
    public void switchingTheTemperatureUnitTurnsThePageToCelsius() {
        String fahrenheit = text(main, R.id.today_weather_temp);
        assertTrue(fahrenheit.endsWith("℉"));
        shadowOf(app).clearBroadcastIntents();
        // Item 1 of the unit dialog turns the temperature mode off at once. The page is checked
        // only after the result has reached it.
        choose(R.id.rl_unit, 1);
        assertFalse(AppPreferences.isTemMode(app));
        awaitBroadcast("weather_temp_unit_change");
        back();

        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("temUnitsChange", false));
        // Derives the expected text from the Fahrenheit one. For "70℉", the digits 70 go through
        // fahrenheitToCelsius and ℃ is appended.
        int celsius = ads.core.DisplayUtils.fahrenheitToCelsius(Integer.parseInt(fahrenheit.replace("℉", "")));
        assertEquals(celsius + "℃", text(main, R.id.today_weather_temp));
    }

    @Test
    public void eachUnitDialogStoresItsChoiceAndThePageShowsIt() {
        // Index 3 of the wind dialog, 2 of the pressure dialog and 1 of the distance dialog are
        // expected to give kn, atm and Km, as the texts checked below show.
        choose(R.id.rl_unit_wind, 3);
        choose(R.id.rl_unit_pressure, 2);
        choose(R.id.rl_unit_distance, 1);
        assertEquals(3, AppPreferences.getWindUnits(app));
        assertEquals(2, AppPreferences.getPressureUnits(app));
        assertEquals(1, AppPreferences.getDistanceUnits(app));
        assertEquals("kn", text(settings, R.id.tv_unit_content_wind));
        // Left by the toolbar's Up.
        ((android.widget.Toolbar) settings.findViewById(R.id.toolbar)).getNavigationView().performClick();
        shadowOf(main).receiveResult(opened, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        shadowOf(main.getMainLooper()).idle();

        assertTrue(text(main, R.id.wind_speed2).endsWith(" kn"));
        assertTrue(text(main, R.id.pressure_text).endsWith(" atm"));
        assertTrue(text(main, R.id.visibility_text).endsWith(" Km"));
    }

    @Test
    public void theLocationRowPicksACityThatThePageThenShows() {
        shadowOf(app).clearBroadcastIntents();
        // Nairobi is stored under id 22 before the row is opened, so the picker can list it.
        WeatherLoader.getInstance().requestWeather(-1.2921, 36.8219, app, false, 22, "Nairobi");
        awaitBroadcast("weather_success_action");
        settings.findViewById(R.id.rl_local).performClick();
        ShadowActivity.IntentForResult picked = shadowOf(settings).getNextStartedActivityForResult();
        // The location row starts the picker with request code 500. The same intent is used to
        // forward the picker's result to settings.
        assertEquals(500, picked.requestCode);
        Activity picker = Robolectric.buildActivity(CityListActivity.class, picked.intent).setup().get();
        ((android.widget.ListView) picker.findViewById(R.id.lv_city)).performItemClick(null, 1, 0);
        shadowOf(settings).receiveResult(picked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Nairobi", text(settings, R.id.tv_use_current_local_content));
        back();

        assertEquals(22, AppPreferences.getNeedShowCity(app));
        assertEquals("Nairobi", main.getActionBar().getTitle().toString());
    }

    @Test
    public void theAutoRefreshIntervalIsSavedAndTheServiceTold() {
        shadowOf(app).clearStartedServices();
        choose(R.id.rl_auto_refresh, 2);
        // Item 2 is one hour, stored in milliseconds: 60 × 60 × 1000 = 3600000.
        assertEquals(3600000L, AppPreferences.getAutoRefreshTime(app));
        assertEquals("Every hour", text(settings, R.id.tv_auto_refresh_content));
        // After the clear, the next started service must be BackService with auto_refresh_time set
        // to true.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("auto_refresh_time", false));
    }

    @Test
    public void theReminderTimeIsStoredFromThePicker() {
        // With 24-hour format, 6:45 is expected to show as "06:45".
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        settings.findViewById(R.id.rl_remind).performClick();
        shadowOf(settings.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        // The picked time is stored only once the positive button is clicked.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(6, AppPreferences.getRemindHour(app));
        assertEquals(45, AppPreferences.getRemindMinute(app));
        assertEquals("06:45", text(settings, R.id.tv_weather_remind_content));
    }

    @Test
    public void turningOffTheNotificationOrLockScreenAsksFirst() {
        shadowOf(app).clearBroadcastIntents();
        settings.findViewById(R.id.rl_notification).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The message is read as the first child of the turn_off button's grandparent.
        assertEquals(settings.getString(R.string.notification_off_message), ((TextView) ((android.view.ViewGroup) ask.findViewById(R.id.turn_off).getParent().getParent()).getChildAt(0)).getText().toString());
        // The switch stays on until turn_off is clicked.
        assertTrue(AppPreferences.isNotificationSwitch(app));
        ask.findViewById(R.id.turn_off).performClick();
        assertFalse(AppPreferences.isNotificationSwitch(app));
        awaitBroadcast("notification_switch");

        AppPreferences.setScreenLock(app, true);
        // Settings is rebuilt after the lock screen is turned on, so the row starts from the new
        // value.
        settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        settings.findViewById(R.id.rl_lockScreen).performClick();
        ask = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.lock_screen_off_message), ((TextView) ((android.view.ViewGroup) ask.findViewById(R.id.turn_off).getParent().getParent()).getChildAt(0)).getText().toString());
        ask.findViewById(R.id.turn_off).performClick();
        assertFalse(AppPreferences.isScreenLock(app));
    }
}
