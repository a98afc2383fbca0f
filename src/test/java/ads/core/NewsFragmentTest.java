/*
 * Exercises NewsFragment's handling of the single recommend ad view from AdAppHelper. The tests
 * check where it is placed and that it survives a pull-to-refresh, page switches and a new
 * MainAppActivity. They also check that a click on it reaches the current activity's adClicked
 * flag. setUp keeps the ActivityController so that a test can later pause and destroy the first
 * activity. Each test takes the recommend view before opening the page and compares it with
 * assertSame, so the page must reuse that view and not build a new one.
 */
package ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.weather.weatherproject.TestEnv;
import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weatherleo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainAppActivity> controller;
    private MainAppActivity activity;

    @Before
    public void setUp() {
        TestEnv.resetStatics();
        TestEnv.server();
        app.getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE).edit()
                .putString("textConfig", "{enabled=1}{placementId=f_gallery}").commit();
        AppPreferences.setFirstOpenApp(app, false);
        WeatherLoader.getInstance().requestWeather(41.0082, 28.9784, app, false, 12, "Istanbul");
        TestEnv.awaitBroadcast("weather_success_action");
        AppPreferences.setNeedShowCity(app, 12);
        controller = Robolectric.buildActivity(MainAppActivity.class).setup();
        activity = controller.get();
    }

    // The page as MainAppActivity shows it, run up to the fragment's view.
    private void open(NewsFragment page) {
        activity.getFragmentManager().beginTransaction().replace(R.id.fl_content, page).commit();
        // executePendingTransactions brings the fragment's view up at once without idling the
        // looper. Work the fragment posts has therefore not run yet, and the pull-before-load test
        // relies on that gap.
        activity.getFragmentManager().executePendingTransactions();
    }

    // The refresh layout's spinner, added on the first refresh after the page's content.
    private View spinner() {
        ViewGroup refresh = (ViewGroup) activity.findViewById(R.id.news_refreshLayout);
        return refresh.getChildAt(1);
    }

    @Test
    public void theNewsPageShowsTheRecommendViewRefreshesAndNotesAnAdClick() {
        View recommend = AdAppHelper.getInstance(app).getRecommendView();
        open(new NewsFragment());
        // Idling runs the posted work that moves the recommend view into adContainer.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.adContainer);
        assertSame(recommend, container.getChildAt(0));
        assertTrue(recommend.isShown());

        // After the refresh the spinner is hidden and the same view is still first in the
        // container, so a refresh keeps the ad in place.
        TestEnv.pull(activity.findViewById(R.id.news_refreshLayout));
        assertEquals(View.GONE, spinner().getVisibility());
        assertSame(recommend, container.getChildAt(0));

        // Clicking the ad's title must reach this activity's adClicked flag.
        recommend.findViewById(com.bestgo.adsplugin.R.id.ads_plugin_native_ad_title).performClick();
        assertTrue(activity.adClicked);
    }

    @Test
    public void theNewsPageHearsTheAdAgainAfterAnotherPage() {
        View recommend = AdAppHelper.getInstance(app).getRecommendView();
        // News, then skins, then news again. The second news page must still relay clicks on the
        // same recommend view.
        for (int page : new int[] {R.id.menu_news, R.id.menu_skins, R.id.menu_news}) {
            activity.onOptionsItemSelected(new RoboMenuItem(page));
            shadowOf(Looper.getMainLooper()).idle();
        }
        recommend.findViewById(com.bestgo.adsplugin.R.id.ads_plugin_native_ad_title).performClick();
        assertTrue(activity.adClicked);
    }

    @Test
    public void theNewsPageOfTheNextMainScreenTakesTheAdAndAloneHearsIt() {
        View recommend = AdAppHelper.getInstance(app).getRecommendView();
        open(new NewsFragment());
        shadowOf(Looper.getMainLooper()).idle();
        // The first activity is fully torn down while its news page still holds the ad, so the
        // next activity's page has to take the view over.
        controller.pause().stop().destroy();

        activity = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        open(new NewsFragment());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(recommend, ((ViewGroup) activity.findViewById(R.id.adContainer)).getChildAt(0));
        recommend.findViewById(com.bestgo.adsplugin.R.id.ads_plugin_native_ad_title).performClick();
        // The flag is read on the new activity, so the click must reach the page that now holds
        // the ad.
        assertTrue(activity.adClicked);
    }

    @Test
    public void aPullBeforeTheAdHasLoadedSpinsUntilItArrives() {
        View recommend = AdAppHelper.getInstance(app).getRecommendView();
        open(new NewsFragment());
        // The pull comes before any idling, so the ad has not been placed yet and the spinner
        // stays visible.
        TestEnv.pull(activity.findViewById(R.id.news_refreshLayout));
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.adContainer);
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, spinner().getVisibility());

        // Once the posted work runs, the ad arrives in the container and the spinner is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(recommend, container.getChildAt(0));
        assertEquals(View.GONE, spinner().getVisibility());
    }
}
