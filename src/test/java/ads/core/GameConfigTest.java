/*
 * Checks how GameConfig reads a brace-grouped key=value string from the ourdefault_game_config
 * preferences when there is no online config. It also checks how the typed getters fall back to a
 * default when a key is missing or not numeric.
 */
package ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void localPreferencesAreReadAsKeyValuePairsWhenThereIsNoOnlineConfig() {
        // Only two keys survive. A group with an empty key, one with no equals sign and an
        // unclosed group are dropped, and the later count=4 wins over count = 3. id=a=b splits at
        // its first equals sign.
        context.getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE).edit()
                .putString("ads", " {count = 3}{id=a=b}{=skipped}{novalue}{count=4}{open").apply();

        HashMap<String, String> config = GameConfig.loadGameConfig(context, "ads");

        assertEquals(2, config.size());
        assertEquals("4", config.get("count"));
        assertEquals("a=b", config.get("id"));
        assertEquals(4, GameConfig.parseIntOr(config, "count", 0));
        // id holds a=b, which is not a number, so the default 9 comes back.
        assertEquals(9, GameConfig.parseIntOr(config, "id", 9));
        assertEquals("a=b", GameConfig.getStringOr(config, "id", ""));
        assertEquals("none", GameConfig.getStringOr(config, "missing", "none"));
        // A preference key that was never written yields an empty map, not null.
        assertTrue(GameConfig.loadGameConfig(context, "unset").isEmpty());
    }
}
