/*
 * Tests AdAppHelper under Robolectric against an ad config stored in shared preferences, checking
 * which ads load, which views and dialogs appear, and how often each unit is requested. setUp
 * clears the helper singleton and the analytics event log and writes CONFIG, and a test may
 * overwrite some keys before the helper is first built. Callback events are recorded as strings of
 * the form 'loaded type:slot', and requests are counted from the analytics events logged per unit
 * or placement id. Time moves only by idling the main looper and advancing the shadow clock, so
 * loads, delays and expiry happen exactly when a test asks.
 */
package ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bestgo.adsplugin.R;
import com.bestgo.adsplugin.ads.MyFrameLayout;
import com.bestgo.adsplugin.ads.activity.AdActivity;
import com.brivanix.weather.weatherproject.TestEnv;
import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

// Instrumenting ads.core makes its System.currentTimeMillis() follow Robolectric's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"ads.core"})
public class AdAppHelperTest {

    // Two slots of every kind. Native slot 0 has a Facebook placement (80 dp layout); slot 1 has
    // only a Google unit, so a Google native fills it.
    private static final String[][] CONFIG = {
            {"entryConfig", "{adUnitId=g_top}{bannerId=f_banner}"},
            {"bannerConfig", "{count=2}{adUnitId0=g_banner_0}{adUnitId1=g_banner_1}"},
            {"interstitialConfig", "{count=2}{adUnitId0=g_int_0}{placementId0=f_int_0}{adUnitId1=g_int_1}{placementId1=f_int_1}"},
            {"nativeConfig", "{count=2}{adUnitId0=g_native_0}{placementId0=f_native_0}{height0=80}{adUnitId1=g_native_1}{height1=150}"},
            {"nativeRowConfig", "{count=2}{placementId0=f_row_0}{placementId1=f_row_1}"},
            {"nativeFeedConfig", "{count=2}{placementId0=f_feed_0}{placementId1=f_feed_1}"},
            {"layoutConfig", "{maxRetryCount=2}{interstitialRetryLimit=1}{nativeClickPercent=100}{nativeRowClickPercent=0}"},
            {"textConfig", "{enabled=1}{placementId=f_gallery}"},
    };

    // The Robolectric application; the helper and the config preferences are both built on it.
    private final Context context = RuntimeEnvironment.getApplication();
    // Starts empty for each test, because JUnit makes a new instance of the class for every test
    // method.
    private final List<String> events = new ArrayList<>();

    // Turns each callback into 'verb type:slot'; a load of type 2 in slot 1, for example, becomes
    // 'loaded 2:1', so tests compare plain strings.
    private final AdCallback recorder = new AdCallback() {
        @Override
        public void onLoaded(AdEvent adEvent, int id) {
            events.add("loaded " + adEvent.getType() + ":" + id);
        }

        @Override
        public void onFailed(AdEvent adEvent, int id, String error) {
            events.add("failed " + adEvent.getType() + ":" + id);
        }

        @Override
        public void onClicked(AdEvent adEvent, int id) {
            events.add("clicked " + adEvent.getType() + ":" + id);
        }

        @Override
        public void onClosed(AdEvent adEvent, int id) {
            events.add("closed " + adEvent.getType() + ":" + id);
        }
    };

    @Before
    public void setUp() {
        // Drops the singleton so getInstance builds a new helper from this test's config instead
        // of reusing one from an earlier test.
        AdAppHelper.instance = null;
        // Clears the logged events so request counts begin at zero.
        FirebaseAnalytics.getInstance(context).events.clear();
        // A test that calls configure again replaces only the keys it passes; the other keys keep
        // CONFIG's values, since putString on an existing key overwrites it.
        configure(CONFIG);
    }

    private void configure(String[][] config) {
        SharedPreferences.Editor editor = context.getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE).edit();
        for (String[] entry : config) {
            editor.putString(entry[0], entry[1]);
        }
        // commit writes synchronously, so the values are stored before the helper is created.
        editor.commit();
    }

    // The helper as the screens get it, with the app listener set before the loads report.
    private AdAppHelper start() {
        AdAppHelper helper = AdAppHelper.getInstance(context);
        // The listener is set before the looper idles, so no load callback is missed.
        helper.setListener(recorder);
        // Runs the tasks the load requests posted, which is when they report to the recorder.
        ShadowLooper.idleMainLooper();
        return helper;
    }

    // Requests the ad code logged for a unit or placement id.
    private int requests(String id) {
        int count = 0;
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(context).events) {
            // Counts an event only when its bundle maps this id to the request marker; events
            // without a bundle are skipped.
            if (event.second != null && "请求".equals(event.second.getString(id))) {
                count++;
            }
        }
        return count;
    }

    // The app as the user starts it, with the ads of the config.
    private ActivityController<MainAppActivity> launch() {
        TestEnv.server();
        AppPreferences.setFirstOpenApp(context, false);
        // setup() takes the activity through create, start, resume and visible, so its ad views
        // exist before start() attaches the listener.
        ActivityController<MainAppActivity> main = Robolectric.buildActivity(MainAppActivity.class).setup();
        start();
        return main;
    }

    // The user leaves the app, so that none of its screens is shown, and comes back to it.
    private static void leaveAndComeBack(ActivityController<MainAppActivity> main) {
        main.pause().stop();
        // Sent between stop and restart; the tests treat this trim level as the app going to the
        // background, whereas a plain stop and restart, as in
        // comingBackFromTheAppsOwnAdOrScreenShowsNone, counts as staying in the app.
        main.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        main.restart().resume();
    }

    private static String title(View view) {
        return ((TextView) view.findViewById(R.id.ads_plugin_native_ad_title)).getText().toString();
    }

    private static void advanceClock(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    @Test
    public void startLoadsEveryConfiguredAdAndReportsItsTypeAndSlot() {
        // Both sides go into TreeSets, so neither callback order nor a repeated event affects the
        // comparison; fifteen distinct loads are expected.
        start();

        // No type 6 for native slot 1 (no placement) and no type 10 before a screen asks.
        assertEquals(new TreeSet<>(Arrays.asList("loaded 1:0", "loaded 2:0", "loaded 2:1",
                "loaded 3:0", "loaded 3:1", "loaded 4:0", "loaded 4:1", "loaded 5:0", "loaded 6:0",
                "loaded 7:0", "loaded 7:1", "loaded 8:0", "loaded 8:1", "loaded 9:0", "loaded 9:1")),
                new TreeSet<>(events));
    }

    @Test
    public void nativeSlotsGiveAFacebookViewElseAGoogleOne() {
        AdAppHelper helper = AdAppHelper.getInstance(context);
        // Set before the loads complete; the assertions below expect index 0 of each array on slot
        // 0's view.
        helper.nativeBgColors = new int[] {Color.RED};
        helper.nativeTextColors = new int[] {Color.BLUE};
        helper.setListener(recorder);
        ShadowLooper.idleMainLooper();

        assertTrue(helper.hasAd(0));
        View facebook = helper.getNativeView(0);
        assertTrue(facebook instanceof MyFrameLayout);
        assertEquals("Ad f_native_0", title(facebook));
        // The layout chosen for slot 0's 80 dp height has no media view.
        assertNull(facebook.findViewById(R.id.ads_plugin_native_ad_media));
        assertEquals(Color.RED, ((ColorDrawable) facebook.findViewById(R.id.ads_plugin_native_ad_unit).getBackground()).getColor());
        assertEquals(Color.BLUE, ((TextView) facebook.findViewById(R.id.ads_plugin_native_ad_body)).getCurrentTextColor());
        // nativeClickPercent 100 registers the whole ad.
        facebook.findViewById(R.id.ads_plugin_native_ad_title).performClick();
        assertTrue(events.contains("clicked 6:0"));

        assertTrue(helper.hasAd(1));
        assertTrue(helper.getNativeView(1) instanceof NativeExpressAdView);
    }

    @Test
    public void theTodayPageShowsItsNativesWholeAndAsksForTheGoogleOneAgainWhileInView() {
        // Slot 0 here is Facebook only at 50 dp, and slot 1 Google only at 320 by 180 dp.
        configure(new String[][] {{"nativeConfig", "{count=2}{placementId0=f_native_0}{height0=50}{adUnitId1=g_native_1}{width1=320}{height1=180}"}});
        start();
        MainAppActivity activity = launch().get();

        View facebook = activity.findViewById(com.brivanix.weatherleo.R.id.adView);
        // A non-zero width shows that the Facebook view was measured and laid out on the page, not
        // left collapsed.
        assertTrue(facebook.findViewById(R.id.ads_plugin_native_ad_title).getWidth() > 0);
        View google = ((ViewGroup) activity.findViewById(com.brivanix.weatherleo.R.id.adViewffff)).getChildAt(0);
        // The Google view is 180 dp converted with the display density and rounded, for example
        // 360 px at density 2.
        assertEquals(Math.round(180 * activity.getResources().getDisplayMetrics().density), google.getHeight());
        // After one short delay each native has been requested again while the page shows it: the
        // first request plus one repeat gives 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdAppHelper.shortDelayMs));
        assertEquals(2, requests("g_native_1"));
        assertEquals(2, requests("f_native_0"));
    }

    @Test
    public void comingBackToTheAppShowsAReadyInterstitialOnItWhoseCloseLoadsTheNext() {
        ActivityController<MainAppActivity> main = launch();
        leaveAndComeBack(main);

        Dialog google = ShadowDialog.getLatestDialog();
        // The dialog's context wraps the main activity, so the ad is shown on the screen the user
        // came back to.
        assertSame(main.get(), ((ContextWrapper) google.getContext()).getBaseContext());
        google.dismiss();
        ShadowLooper.idleMainLooper();
        // Opening is reported through onClicked; closing re-arms the slot through
        // loadInterstitialForSlot.
        assertTrue(events.containsAll(Arrays.asList("clicked 4:0", "closed 4:0")));
        // One request at start and one after the close, hence 2, and the slot is ready again.
        assertEquals(2, requests("g_int_0"));
        assertTrue(AdAppHelper.getInstance(context).adManager.isInterstitialReady(0));
    }

    @Test
    public void withoutAGoogleInterstitialAFacebookOneShowsElseANativeFeed() {
        // Only a Facebook unit fills the single interstitial slot, so no Google interstitial can
        // be ready.
        configure(new String[][] {{"interstitialConfig", "{count=1}{placementId0=f_int_0}"}});
        ActivityController<MainAppActivity> main = launch();
        leaveAndComeBack(main);
        Dialog facebook = ShadowDialog.getLatestDialog();
        assertSame(main.get(), ((ContextWrapper) facebook.getContext()).getBaseContext());

        // Left again while that ad is open: the feed is the one ready.
        leaveAndComeBack(main);
        // The feed ad opens as an AdActivity, which Robolectric only records as started, so the
        // test builds it from that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        assertEquals("Ad f_feed_0", title(adActivity.getWindow().getDecorView()));
        adActivity.findViewById(R.id.ads_plugin_native_ad_call_to_action).performClick();

        facebook.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(events.containsAll(Arrays.asList("clicked 7:0", "clicked 8:0", "closed 7:0")));
        // The initial request plus the one made after the dialog closes.
        assertEquals(2, requests("f_int_0"));
    }

    @Test
    public void comingBackFromTheAppsOwnAdOrScreenShowsNone() {
        ActivityController<MainAppActivity> main = launch();
        // Marks the return as coming from the app's own ad; the flag is consumed by the return and
        // no ad is shown.
        main.get().adClicked = true;
        leaveAndComeBack(main);
        assertFalse(main.get().adClicked);
        // Back from another of the app's screens: the app was not left.
        main.pause().stop().restart().resume();

        // Neither return used up the interstitial, so nothing was shown.
        assertTrue(AdAppHelper.getInstance(context).adManager.isInterstitialReady(0));
    }

    @Test
    public void theGalleryNextButtonLoadsAnotherAd() {
        View first = start().getGalleryView();
        ShadowLooper.idleMainLooper();
        assertEquals("Ad f_gallery", title(first));

        View next = first.findViewById(R.id.ads_plugin_native_next);
        next.performClick();
        // While the next ad loads, the progress bar shows and the next button is hidden; the
        // button returns once the looper has run the load.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ads_plugin_pb).getVisibility());
        assertEquals(View.GONE, next.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, next.getVisibility());
        // The first gallery request plus the one made by the button.
        assertEquals(2, requests("f_gallery"));
        // Gallery events stay with the view: the app listener takes type 10 as the news display's.
        assertFalse(events.contains("loaded 10:0"));
    }

    @Test
    public void fullScreenAdsExpireAfterAnHourAndAreThenRequestedAgain() {
        AdAppHelper helper = start();
        assertTrue(helper.adManager.isInterstitialReady(0));
        assertTrue(helper.adSlotManager.isInterstitialSlotReady(0));
        assertTrue(helper.adSlotManager.isNativeFeedReady(0));

        // Advancing exactly one hour is enough: an ad loaded at time t counts as expired once the
        // clock reads t plus hourMs, not only after that.
        advanceClock(AdAppHelper.hourMs);

        assertFalse(helper.adManager.isInterstitialReady(0));
        assertFalse(helper.adSlotManager.isInterstitialSlotReady(0));
        assertFalse(helper.adSlotManager.isNativeFeedReady(0));
        // refreshAds requests every expired ad again, so each of the three ids reaches 2 requests.
        helper.refreshAds();
        assertEquals(2, requests("g_int_0"));
        assertEquals(2, requests("f_int_0"));
        assertEquals(2, requests("f_feed_0"));
    }

    @Test
    public void aRequestWithoutAnswerIsSentAgainOnlyAfterMediumDelay() {
        AdAppHelper helper = start();

        helper.showNews();
        // One millisecond short of mediumDelayMs the unanswered request is not repeated; at
        // exactly mediumDelayMs it is, so the boundary is inclusive.
        advanceClock(AdAppHelper.mediumDelayMs - 1);
        helper.showNews();
        assertEquals(1, requests("f_gallery"));

        advanceClock(1);
        helper.showNews();
        assertEquals(2, requests("f_gallery"));
    }

    @Test
    public void aRefreshedConfigAddsTheGoogleSlotsTheFirstOneHadNot() {
        // With count 0 the helper starts with no interstitial or native slot, so any g_new request
        // can only come from the refresh.
        configure(new String[][] {{"interstitialConfig", "{count=0}"}, {"nativeConfig", "{count=0}"}});
        AdAppHelper helper = start();
        GameConfig.ConfigEntry entry = new GameConfig.ConfigEntry();
        entry.adUnitId = "g_new";
        GameConfig config = helper.getAdConfig();
        config.interstitialConfig.count = config.nativeConfig.count = 1;
        config.interstitialConfig.items = config.nativeConfig.items = new GameConfig.ConfigEntry[] {entry};

        // Only adManager's config is refreshed; the new one-entry lists must make it create the
        // slots on refreshAds.
        helper.adManager.refreshConfig();
        helper.refreshAds();
        // One interstitial and one native request.
        assertEquals(2, requests("g_new"));
    }

    @Test
    public void aRefreshedConfigRequestsTheBannerUnitsItChangesEvenWhileTheOldAreLoading() {
        // Banner slot 1 has no entry of its own, so it takes the top banner's unit.
        configure(new String[][] {{"bannerConfig", "{count=1}{adUnitId0=g_banner_0}"}});
        // No start(): the looper has not idled, so the first banner loads are still pending when
        // the config changes.
        AdAppHelper helper = AdAppHelper.getInstance(context);
        GameConfig config = helper.getAdConfig();
        config.entryConfig.adUnitId = "g_top_new";
        config.entryConfig.bannerId = "f_banner_new";
        config.bannerConfig.items[0].adUnitId = "g_banner_new";
        helper.adManager.refreshConfig();
        helper.adSlotManager.refreshConfig();
        ShadowLooper.idleMainLooper();

        helper.refreshAds();
        // The top banner and banner slot 1.
        assertEquals(2, requests("g_top_new"));
        // The changed slot 0 unit and the new Facebook top placement are each requested once.
        assertEquals(1, requests("g_banner_new"));
        assertEquals(1, requests("f_banner_new"));
    }

    @Test
    public void aFacebookNativeReplacedInItsSlotTakesNoMoreClicks() {
        AdAppHelper helper = start();
        View old = helper.getNativeView(0);
        // Changes slot 0's Facebook placement so the refresh builds a new view in place of the one
        // held as old.
        helper.getAdConfig().nativeConfig.items[0].placementId = "f_native_new";
        helper.adSlotManager.refreshConfig();
        helper.refreshAds();
        ShadowLooper.idleMainLooper();
        assertEquals("Ad f_native_new", title(helper.getNativeView(0)));

        // Cleared so that only events caused by the click below would show.
        events.clear();
        old.findViewById(R.id.ads_plugin_native_ad_title).performClick();
        assertTrue(events.isEmpty());
    }

    @Test
    public void aGoogleNativeViewIsNoneBeforeItsFirstLoad() {
        start();
        // A fresh AdManager, separate from the helper's, has loaded nothing, so slot 0 gives null
        // rather than an empty view.
        assertNull(new AdManager(context).getNativeView(0));
    }

    @Test
    public void slotsOutsideTheConfiguredCountHoldNothing() {
        AdAppHelper helper = start();
        // Cleared so that any request made by the loop below would appear.
        FirebaseAnalytics.getInstance(context).events.clear();

        // With count=2 the valid slots are 0 and 1; -1 and 2 lie just outside them on each side.
        for (int slot : new int[] {-1, 2}) {
            assertFalse(helper.hasAd(slot));
            assertNull(helper.getNativeView(slot));
            helper.loadInterstitialForSlot(slot);
        }
        assertTrue(FirebaseAnalytics.getInstance(context).events.isEmpty());
    }
}
