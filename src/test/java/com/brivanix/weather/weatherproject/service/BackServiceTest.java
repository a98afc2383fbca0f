/*
 * Robolectric tests for BackService: its weather and alert notifications, the three home-screen
 * widgets, auto refresh, the daily reminder, the lock screen, the floating ball, and the boot-time
 * alarm. Two shadows registered through @Config stand in for a launcher's widget host and for a
 * sleep that takes real time. setUp fetches London as city 7, makes it the shown city, keeps its
 * stored conditions, holds back the ball and the reminder, and clears broadcasts. Tests start the
 * service through the app, run it with runStartedService, and drive time with settle or the main
 * looper; tearDown destroys whatever service was built.
 */
package com.brivanix.weather.weatherproject.service;

import static com.brivanix.weather.weatherproject.TestEnv.awaitBroadcast;
import static com.brivanix.weather.weatherproject.TestEnv.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.TestEnv;
import com.brivanix.weather.weatherproject.activity.RemindActivity;
import com.brivanix.weather.weatherproject.activity.ScreenActivity;
import com.brivanix.weather.weatherproject.appwidgets.WeatherBigWidget;
import com.brivanix.weather.weatherproject.appwidgets.WeatherNormalWidget;
import com.brivanix.weather.weatherproject.appwidgets.WeatherSmallWidget;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.view.NumClockView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import ads.core.AppPreferences;
import ads.core.DateUtils;
import ads.core.DisplayUtils;
import ads.core.ForecastStore;
import ads.core.WeatherLoader;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BackServiceTest.LauncherShadow.class, BackServiceTest.SleepingClock.class})
public class BackServiceTest {

    /**
     * Robolectric's widget host takes updates by widget id only; this one also takes the two
     * forms BackService uses, as a launcher does: a whole update of a provider's widgets
     * (the views are built anew) and a partial one (the actions go onto the views shown).
     */
    @Implements(AppWidgetManager.class)
    public static class LauncherShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // A whole-provider update becomes an id-based update of every widget that provider
            // has.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            // Each id's shown view gets the actions reapplied in place; an empty array does
            // nothing.
            for (int id : ids) {
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    /**
     * On a device SystemClock.sleep takes time; Robolectric's only moves its clock on, so the
     * widget refresh spinner (a worker thread that sleeps 10 ms a frame) would flood the main
     * thread with frames. This one does both.
     */
    @Implements(SystemClock.class)
    public static class SleepingClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // The Robolectric clock is moved first so posted work sees the time pass, then the
            // thread really sleeps for the same span.
            ShadowPausedSystemClock.sleep(millis);
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static final int LONDON = 7;

    private final Application app = RuntimeEnvironment.getApplication();
    // Set only by runStartedService, so it stays null in tests that never start the service;
    // tearDown checks for that.
    private ServiceController<BackService> service;
    private WeatherNewCurrently london;

    @Before
    public void setUp() {
        TestEnv.resetStatics();
        TestEnv.server();
        AppPreferences.setFirstOpenApp(app, false);
        // Keeps the floating ball and the reminder out of the tests that are not about them.
        AppPreferences.setShowFloatTime(app, System.currentTimeMillis());
        AppPreferences.setBallClickTime(app, System.currentTimeMillis());
        AppPreferences.setRemindCheckbox(app, false);
        WeatherLoader.getInstance().requestWeather(51.5074, -0.1278, app, false, LONDON, "London");
        awaitBroadcast("weather_success_action");
        AppPreferences.setNeedShowCity(app, LONDON);
        london = ForecastStore.findCurrently(app, LONDON);
        // Dropped here so each test's broadcast waits start from nothing.
        shadowOf(app).clearBroadcastIntents();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Does what Android does with the start that the app asked for last: onCreate and
     * onStartCommand come one after the other, before what onCreate posts to the main thread
     * (ServiceController would run the main looper in between).
     */
    private void runStartedService() {
        // Takes the recorded start request and checks that it targets BackService before creating
        // the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(BackService.class, started);
        service.get().onCreate();
        // Flags 0 and start id 1, as for the first start of a service.
        service.get().onStartCommand(started, 0, 1);
        // Only now does the work that onCreate posted run, after both callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theNotificationShowsTheShownCityAndGoesWithTheSwitch() {
        app.startService(new Intent(app, BackService.class));
        runStartedService();

        // The weather notification has id 1123; notificationView gives null once it is cancelled.
        View view = TestEnv.notificationView(1123);
        assertEquals("London", text(view, R.id.notification_city));
        assertEquals(DisplayUtils.formatTemperature((int) london.getTemperature(), app, 16, 15).toString(),
                text(view, R.id.notification_temp));
        assertEquals(london.getSummary(), text(view, R.id.notification_desc));

        AppPreferences.setNotificationSwitch(app, false);
        // The preference is changed first and then announced, so the service reads the new value
        // when the broadcast arrives.
        app.sendBroadcast(new Intent("notification_switch"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(TestEnv.notificationView(1123));
    }

    @Test
    public void anAlertTitlePostsTheAlertThatOpensTheApp() {
        london.setTitle("Flood warning");
        ForecastStore.saveCurrently(app, london);
        app.startService(new Intent(app, BackService.class));
        runStartedService();

        // The alert is posted under id 12, beside the weather notification's 1123.
        Notification alert = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12);
        assertEquals("Flood warning", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals("com.brivanix.weather.main", opened.getAction());
        assertTrue(opened.getBooleanExtra("badWeatherFromWindow", false));
        // The weather notification beside it still opens the app as itself.
        Notification weather = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1123);
        assertFalse(shadowOf(weather.contentIntent).getSavedIntent().hasExtra("badWeatherFromWindow"));
    }

    @Test
    public void theWidgetsShowTheWeatherAndKeepItThroughTheClockTicks() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Each update builds the views anew, as LauncherShadow's whole update needs.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        int small = shadowOf(manager).createWidget(WeatherSmallWidget.class, R.layout.weather_small_widget);
        int normal = shadowOf(manager).createWidget(WeatherNormalWidget.class, R.layout.weather_normal_widget);
        int big = shadowOf(manager).createWidget(WeatherBigWidget.class, R.layout.weather_big_widget);
        runStartedService();
        app.sendBroadcast(new Intent("weather_refresh_action"));
        // The hourly update comes a second after the start; the ticks every second go on after it.
        settle(2600);

        // Truncated like the widgets' own value: 59.8 becomes "59℉".
        String temperature = (int) london.getTemperature() + "℉";
        for (int id : new int[]{small, normal, big}) {
            assertEquals(temperature, text(shadowOf(manager).getViewFor(id), R.id.tv_temp));
        }
        assertEquals("London", text(shadowOf(manager).getViewFor(normal), R.id.tv_city));
        assertEquals("London", text(shadowOf(manager).getViewFor(big), R.id.tv_city));
        String today = DateUtils.formatMonthDay(System.currentTimeMillis());
        assertEquals(today, text(shadowOf(manager).getViewFor(normal), R.id.tv_date));
        assertEquals(today, text(shadowOf(manager).getViewFor(big), R.id.tv_date));
        assertFalse(text(shadowOf(manager).getViewFor(big), R.id.tv_day_temp_min_max_5).isEmpty());

        // The refresh button asks for the shown city's weather again.
        long before = AppPreferences.getRefreshTime(app);
        shadowOf(manager).getViewFor(small).findViewById(R.id.iv_refresh).performClick();
        assertEquals("weather_success_action", awaitBroadcast("weather_success_action").getAction());
        // Strictly greater, so the click must have written a new refresh time.
        assertTrue(AppPreferences.getRefreshTime(app) > before);
        // The refresh icon spins for three seconds over the weather.
        settle(3300);
        assertEquals(temperature, text(shadowOf(manager).getViewFor(small), R.id.tv_temp));
        assertEquals("London", text(shadowOf(manager).getViewFor(big), R.id.tv_city));
    }

    @Test
    public void theAutoRefreshFetchesAgainAfterItsIntervalThroughAScreenOnWindow() throws Exception {
        // A 30 minute interval, which the two idles below split into 29 minutes and 1.
        AppPreferences.setAutoRefreshTime(app, 30 * 60 * 1000L);
        app.startService(new Intent(app, BackService.class).putExtra("auto_refresh_time", true));
        runStartedService();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // The window's check reads the real clock: it began ten minutes ago, so it ends at once.
        Field screenOn = BackService.class.getDeclaredField("lastScreenOnTime");
        screenOn.setAccessible(true);
        // 600000 ms is ten minutes, so the screen-on window counts as already over.
        screenOn.setLong(service.get(), System.currentTimeMillis() - 600000);
        long before = AppPreferences.getRefreshTime(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        // Unchanged after 29 minutes: no fetch before the interval ends.
        assertEquals(before, AppPreferences.getRefreshTime(app));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(LONDON, awaitBroadcast("weather_success_action").getIntExtra("city_id", 0));
    }

    @Test
    public void theReminderOpensOnceAtItsTimeWithTheCitysDays() {
        AppPreferences.setRemindCheckbox(app, true);
        // The reminder is set to minute 0 of the current hour.
        AppPreferences.setRemindHour(app, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        AppPreferences.setRemindMinute(app, 0);
        app.startService(new Intent(app, BackService.class));
        runStartedService();
        settle(1200);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RemindActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(LONDON, WeatherLoader.dailyWeather.get(0).getCity_id());
        // A second settle must start nothing more: the reminder opens only once.
        settle(1200);
        assertNull(shadowOf(app).getNextStartedActivity());

        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, opened).setup().get();
        // Three day rows are built from the days of the shown city.
        assertEquals(3, ((android.view.ViewGroup) remind.findViewById(R.id.ll_remind_days)).getChildCount());
    }

    @Test
    public void theLockScreenOpensOnScreenOnWithTheChosenSkin() {
        AppPreferences.setScreenLock(app, true);
        // The lock screen reads this count; the check below pairs a count of 2 with screen_3.
        app.getSharedPreferences("lock_screen_bg", 0).edit().putInt("bg_count", 2).commit();
        app.startService(new Intent(app, BackService.class).putExtra("show_notification", true));
        runStartedService();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenActivity.class.getName(), opened.getComponent().getClassName());
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class, opened).setup().get();
        assertEquals(R.drawable.screen_3, shadowOf(screen.findViewById(R.id.rl_screen).getBackground()).getCreatedFromResId());
        assertEquals("London", text(screen.getWindow().getDecorView(), R.id.tv_screen_city));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theLockClockWithoutASizeHasTwentySpDigits() {
        // No size attribute is given, so the default applies: 20 sp at xhdpi (density 2) is 40 px.
        NumClockView clock = new NumClockView(app, Robolectric.buildAttributeSet().build());
        assertEquals(40f, ((TextView) clock.getChildAt(0)).getTextSize(), 0.5f);
    }

    @Test
    public void theFloatingBallShowsInItsHoursOnlyWhenItsSettingIsOn() {
        TimeZone zone = TimeZone.getDefault();
        // A zone in which it is now eight in the morning, one of the ball's hours.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((8 - utcHour) * 3600 * 1000, "morning"));
        try {
            // Cleared to 0, undoing setUp's value, so only the switch and the hour decide.
            AppPreferences.setShowFloatTime(app, 0);
            AppPreferences.setFloatEnable(app, false);
            app.startService(new Intent(app, BackService.class));
            runStartedService();
            WindowManager windowManager = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
            ShadowWindowManagerImpl windows = Shadow.extract(windowManager);
            settle(1200);
            assertTrue(windows.getViews().isEmpty());

            AppPreferences.setFloatEnable(app, true);
            settle(1200);
            assertEquals(1, windows.getViews().size());
            // The ball shows the day's minimum, truncated to an int.
            int low = (int) ForecastStore.findDays(app, LONDON).get(0).getTemperatureMin();
            assertEquals(low + "℉", text(windows.getViews().get(0), R.id.float_temp));
        } finally {
            // Restored in finally so the changed default zone never leaks into other tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bootStartsTheServiceWhichSetsTheDailyAlarm() {
        // The receiver only asks for the service to start; runStartedService then runs that start.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        runStartedService();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Read in the default zone to check that the daily alarm falls in the seven o'clock hour,
        // later than now, and repeats every 24 hours (86400000 ms).
        Calendar seven = Calendar.getInstance();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        seven.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, seven.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("show_notification", false));
    }
}
