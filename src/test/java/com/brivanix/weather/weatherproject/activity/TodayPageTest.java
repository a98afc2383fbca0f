/*
 * Robolectric tests for the main activity's today page and for the screens and custom views it
 * opens. Each test begins with setUp, which resets shared statics, requests Istanbul's weather
 * under city id 12 and waits for the success broadcast. setUp then makes 12 the shown city in
 * Fahrenheit and keeps its stored current conditions as the expected values. launch() builds the
 * activity and clears the broadcasts recorded so far. Posted work, broadcasts and animations run
 * only when a test idles the main looper, so tests call idle or idleFor before checking the views.
 */
package com.brivanix.weather.weatherproject.activity;

import static com.brivanix.weather.weatherproject.TestEnv.awaitBroadcast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.TestEnv;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.view.MoonView;
import com.brivanix.weather.weatherproject.view.PillarView;
import com.brivanix.weather.weatherproject.view.SunRiseSetView;
import com.brivanix.weatherleo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ads.core.AdAppHelper;
import ads.core.AppPreferences;
import ads.core.DateUtils;
import ads.core.DisplayUtils;
import ads.core.ForecastStore;
import ads.core.WeatherLoader;

@RunWith(RobolectricTestRunner.class)
public class TodayPageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Current conditions for city 12 as stored after setUp's fetch; tests read it for expected
     * values, and one changes and saves it back.
     */
    private WeatherNewCurrently stored;

    @Before
    public void setUp() {
        TestEnv.resetStatics();
        TestEnv.server();
        AppPreferences.setFirstOpenApp(app, false);
        // True selects Fahrenheit here, which is why the temperature checks expect "℉".
        AppPreferences.setTemMode(app, true);
        // City id 12 is the key that every later read, preference and broadcast check uses;
        // "Istanbul" is the name the action bar is expected to show.
        WeatherLoader.getInstance().requestWeather(41.0082, 28.9784, app, false, 12, "Istanbul");
        // The stored weather is read only after this success broadcast, so getCurrentWeather below
        // finds the fetched data rather than nothing.
        awaitBroadcast("weather_success_action");
        AppPreferences.setNeedShowCity(app, 12);
        stored = WeatherLoader.getInstance().getCurrentWeather(app, 12);
    }

    private MainAppActivity launch() {
        MainAppActivity activity = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        // Drops the broadcasts recorded during setup and launch, so a test's later waits only see
        // what it triggers itself.
        shadowOf(app).clearBroadcastIntents();
        return activity;
    }

    /**
     * Casts without checking, so an id that is not a TextView fails with ClassCastException.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theLaunchedAppShowsTheStoredCitysConditions() {
        MainAppActivity activity = launch();
        // The cast truncates rather than rounds, so a stored 71.9 is expected as "71℉".
        assertEquals((int) stored.getTemperature() + "℉", text(activity, R.id.today_weather_temp));
        assertEquals(stored.getSummary(), text(activity, R.id.today_weather_states));
        // Humidity is stored as a fraction in a string: "0.5" becomes 50, shown as "50%".
        int humidity = (int) (Float.parseFloat(stored.getHumidity()) * 100);
        assertEquals(humidity + "%", text(activity, R.id.today_weather_humidity));
        // Sun times are stored in seconds and DateUtils takes milliseconds; the long literal keeps
        // the product a long.
        assertEquals(DateUtils.formatTime(stored.getSunriseTime() * 1000L), text(activity, R.id.tv_sunrise_content));
        assertEquals(DateUtils.formatTime(stored.getSunsetTime() * 1000L), text(activity, R.id.tv_sunset_content));
        assertEquals("Istanbul", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void anAlertThatARefreshBringsIsShown() {
        MainAppActivity activity = launch();
        View alert = activity.findViewById(R.id.tv_alert_content);
        // Hidden with setUp's data; only the title set below makes it appear after the refresh
        // broadcast is handled.
        assertEquals(View.GONE, alert.getVisibility());

        stored.setTitle("Gale warning");
        ForecastStore.saveCurrently(app, stored);
        app.sendBroadcast(new Intent("weather_refresh_action"));
        // The activity's receiver runs on the main looper, so the visibility changes only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, alert.getVisibility());
    }

    @Test
    public void pullingDownFetchesAgainAndSaysSo() {
        MainAppActivity activity = launch();
        TestEnv.pull(activity.findViewById(R.id.refreshLayout));

        // The default 0 makes a refresh without a city_id extra fail the check, since the shown
        // city is 12.
        assertEquals(12, awaitBroadcast("weather_refresh_action").getIntExtra("city_id", 0));
        // The toast follows the broadcast, so the test settles first and then reads it.
        TestEnv.settle(100);
        assertEquals(app.getString(R.string.refresh_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewLaunchRefreshesAStalePage() {
        for (int launch = 0; launch < 2; launch++) {
            // Each pass puts the last refresh 11 minutes (660000 ms) back, so every new launch
            // sees a stale page; the second pass checks that a later launch fetches again too.
            AppPreferences.setRefreshTime(app, System.currentTimeMillis() - 11 * 60 * 1000);
            // Cleared each pass so the wait below matches this launch's success broadcast and not
            // the previous pass's.
            shadowOf(app).clearBroadcastIntents();
            Robolectric.buildActivity(MainAppActivity.class).setup();
            assertEquals(12, awaitBroadcast("weather_success_action").getIntExtra("city_id", 0));
        }
    }

    @Test
    public void thePageIsBuiltAgainWithItsNativeAdAfterTheNewsPage() {
        // A native ad config is written before launch so the page builds its ad into adView.
        app.getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE).edit()
                .putString("nativeConfig", "{count=1}{placementId0=f_native_0}{height0=80}").commit();
        MainAppActivity activity = launch();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_news));
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one child after returning from the news page: the ad is rebuilt, neither lost
        // nor added twice.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void aFailedRefreshSaysItFailed() {
        MainAppActivity activity = launch();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the pull below ends in the fail broadcast rather than a fetch.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestEnv.pull(activity.findViewById(R.id.refreshLayout));

        awaitBroadcast("weather_fail_action");
        TestEnv.settle(100);
        assertEquals(app.getString(R.string.refresh_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNewsButtonOpensTheNewsOverlayAndItsCloseButtonShutsIt() {
        app.getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE).edit()
                .putString("textConfig", "{enabled=1}{placementId=news_gallery}").commit();
        MainAppActivity activity = launch();
        View overlay = activity.findViewById(R.id.rfl_ad_main);
        ViewGroup display = activity.findViewById(R.id.fl_ad_display_main);
        activity.findViewById(R.id.iv_ad_display_today).performClick();
        // A second of looper time lets the reveal animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The news ad loaded during the reveal shows once the reveal ends.
        assertEquals(AdAppHelper.getInstance(app).getNewsView(), display.getChildAt(0));
        assertEquals(View.GONE, activity.findViewById(R.id.pb_ad_main).getVisibility());

        activity.findViewById(R.id.iv_close_ad_display_main).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void theChartsAndTheirButtonsOpenTheHoursDaysAndWind() {
        MainAppActivity activity = launch();
        activity.findViewById(R.id.hour_more).performClick();
        // getNextStartedActivity hands the started intents back in order, one per call, so each
        // click below is read in turn.
        Intent hours = shadowOf(activity).getNextStartedActivity();
        assertEquals(DataExpandActivity.class.getName(), hours.getComponent().getClassName());
        assertEquals(1, hours.getIntExtra("style", 0));
        // Style 1 is the hourly view and carries 48 hours; style 2 carries 8 days and style 3 is
        // wind.
        assertEquals(48, hours.getParcelableArrayListExtra("data").size());

        activity.findViewById(R.id.dayChartView).performClick();
        Intent days = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, days.getIntExtra("style", 0));
        assertEquals(8, days.getParcelableArrayListExtra("data").size());

        activity.findViewById(R.id.windLayout).performClick();
        Intent wind = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, wind.getIntExtra("style", 0));
        // The wind detail of the located city, when it is the one shown.
        AppPreferences.setNeedShowCity(app, -1);
        AppPreferences.setAutoLocationId(app, 12);
        DataExpandActivity detail = Robolectric.buildActivity(DataExpandActivity.class, wind).setup().get();
        android.support.v7.widget.RecyclerView list = detail.findViewById(com.brivanix.weather.weatherproject.R.id.forecast_list);
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void theDetailChartsDrawOnlyTheHoursAndDaysGiven() {
        List<String> labels = new ArrayList<>();
        // Records the text of each drawText call and draws nothing, so the labels can be counted.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        };
        Intent hours = new Intent(app, DataExpandActivity.class).putExtra("style", 1).putParcelableArrayListExtra("data",
                new ArrayList<>(WeatherLoader.getInstance().getHourlyWeather(app, 12).subList(0, 3)));
        Robolectric.buildActivity(DataExpandActivity.class, hours).setup().get().findViewById(R.id.hourly_chart).draw(canvas);
        assertEquals(3, labels.size());

        labels.clear();
        Intent days = new Intent(app, DataExpandActivity.class).putExtra("style", 2).putParcelableArrayListExtra("data",
                new ArrayList<>(WeatherLoader.getInstance().getDailyWeather(app, 12).subList(0, 2)));
        Robolectric.buildActivity(DataExpandActivity.class, days).setup().get().findViewById(R.id.extended_chart).draw(canvas);
        // A min and a max label for each day.
        assertEquals(4, labels.size());
    }

    @Test
    public void aMoonMadeInCodeRunsToItsPhase() {
        MoonView moon = new MoonView(app);
        // Four seconds of looper time let the phase animation finish before its final scale is
        // read.
        moon.start(MoonView.WAXING_CRESCENT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The crescent ends with the dark right half at half its width.
        assertEquals(0.5f, moon.findViewById(R.id.right_moon).getScaleX(), 0.01f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePillarAndTheSunPathTakeTheirSize() {
        RectF drawn = new RectF();
        // Keeps the bounds of the last path drawn, overwriting earlier ones.
        Canvas canvas = new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                path.computeBounds(drawn, true);
            }
        };
        PillarView pillar = new PillarView(app);
        // Only the bounds from the last draw, at width 248, remain after the loop; the expected
        // right edge 134 is the centre 124 (half of 248) plus 10.
        for (int width : new int[]{496, 248}) {
            pillar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
            pillar.draw(canvas);
        }
        // Centred on 124 and 20 units of 496 wide at its base.
        assertEquals(134f, drawn.right, 1f);

        SunRiseSetView sun = new SunRiseSetView(app);
        // AT_MOST leaves the view free to take its own size below 1000; the height check
        // truncates, so at density 1 it is (int)(150 + 16.8) = 166.
        sun.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        assertEquals(DisplayUtils.dpToPx(app, 250), sun.getMeasuredWidth());
        assertEquals((int) (DisplayUtils.dpToPx(app, 150) + DisplayUtils.dpToPx(app, 14) * 1.2), sun.getMeasuredHeight());
    }
}
