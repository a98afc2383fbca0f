/*
 * Drives LockSkinFragment inside MainAppActivity under Robolectric with native graphics, so skin
 * bitmaps are really drawn. setUp resets shared statics and starts the test server. It then
 * fetches weather for a city stored under id 12 and marks that city to be shown, so the main
 * screen has data before any page opens. openShop writes the ad configuration to preferences
 * before it builds the activity, then swaps the skin page into the content frame. The tests check
 * the header ad, the check marks, the stored choice and the lock screen's background.
 */
package ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.TestEnv;
import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weather.weatherproject.activity.ScreenActivity;
import com.brivanix.weatherleo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockSkinFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainAppActivity activity;

    @Before
    public void setUp() {
        TestEnv.resetStatics();
        TestEnv.server();
        AppPreferences.setFirstOpenApp(app, false);
        // Waits for the success broadcast, so the weather rows exist before the activity is built.
        WeatherLoader.getInstance().requestWeather(41.0082, 28.9784, app, false, 12, "Istanbul");
        TestEnv.awaitBroadcast("weather_success_action");
        AppPreferences.setNeedShowCity(app, 12);
    }

    // The app with this ad config, showing the skin page as MainAppActivity shows it.
    private GridView openShop(String nativeConfig) {
        app.getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE).edit()
                .putString("textConfig", "{enabled=1}{placementId=f_gallery}")
                .putString("nativeConfig", nativeConfig).commit();
        activity = Robolectric.buildActivity(MainAppActivity.class).setup().get();
        activity.getFragmentManager().beginTransaction().replace(R.id.fl_content, new LockSkinFragment()).commit();
        // Idling the main looper runs the fragment transaction and any posted work, so the grid
        // has laid-out children.
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) activity.findViewById(R.id.lv_skin_list);
    }

    private static View checkMark(GridView grid, int position) {
        // Grid children are indexed from the first visible row, so the adapter position is shifted
        // by getFirstVisiblePosition.
        return grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.check);
    }

    @Test
    public void pickingASkinStoresItMovesTheMarkAndTheLockScreenShowsIt() {
        // count=0 supplies no native ad, so the header falls back to the f_gallery placement from
        // textConfig.
        GridView grid = openShop("{count=0}");
        // With no native ad for slot 2 the header holds the gallery ad.
        View header = grid.getChildAt(0);
        TextView adTitle = (TextView) header.findViewById(com.bestgo.adsplugin.R.id.ads_plugin_native_ad_title);
        assertEquals("Ad f_gallery", adTitle.getText());
        // Before any click, position 2 is the marked skin and position 3 is not.
        assertEquals(View.VISIBLE, checkMark(grid, 2).getVisibility());
        assertEquals(View.INVISIBLE, checkMark(grid, 3).getVisibility());
        // A non-null bitmap shows that the skin image really decoded under native graphics.
        assertNotNull(((BitmapDrawable) ((ImageView) grid.getChildAt(3).findViewById(R.id.skin)).getDrawable()).getBitmap());

        // A click on position 3 should store the new choice, move the mark and change the lock
        // screen's background.
        grid.performItemClick(grid.getChildAt(3), 3, grid.getItemIdAtPosition(3));
        shadowOf(Looper.getMainLooper()).idle();

        // The default of -1 makes a missing key fail the check instead of passing as 0.
        assertEquals(1, app.getSharedPreferences("lock_screen_bg", Context.MODE_PRIVATE).getInt("bg_count", -1));
        assertEquals(View.INVISIBLE, checkMark(grid, 2).getVisibility());
        assertEquals(View.VISIBLE, checkMark(grid, 3).getVisibility());
        ScreenActivity lockScreen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        Drawable skin = lockScreen.findViewById(com.brivanix.weather.weatherproject.R.id.rl_screen).getBackground();
        // Choosing grid position 3 gives bg_count 1 and the screen_2 drawable.
        assertEquals(R.drawable.screen_2, shadowOf(skin).getCreatedFromResId());
    }

    @Test
    public void theHeaderHoldsTheSlotTwoNativeAdWhenItIsReady() {
        // count=3 with placementId2 supplies a native ad for slot 2, which lands in the adview4
        // frame.
        openShop("{count=3}{placementId2=f_native_2}");
        ViewGroup adFrame = (ViewGroup) activity.findViewById(R.id.adview4);
        View ad = adFrame.getChildAt(0);
        assertTrue(ad.isShown());
        // A positive height shows the media view was laid out, not merely attached.
        assertTrue(ad.findViewById(com.bestgo.adsplugin.R.id.ads_plugin_native_ad_media).getHeight() > 0);
        // Asked for again, the view leaves this frame for the new page.
        assertSame(AdAppHelper.getInstance(app).getNativeView(2), ad);
    }
}
