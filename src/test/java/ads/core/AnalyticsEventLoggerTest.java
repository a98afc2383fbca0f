/*
 * Checks how AnalyticsEventLogger rewrites free-form event and parameter names before logging them
 * under Robolectric. Each test logs through the singleton logger. It then reads the newest name
 * and bundle pair from the events list held by the test runtime's FirebaseAnalytics instance.
 */
package ads.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventLoggerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the most recently logged event. It throws if nothing has been logged yet, because
     * the index becomes -1.
     */
    private Pair<String, Bundle> last() {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(context).events;
        return events.get(events.size() - 1);
    }

    @Test
    public void eventNamesStartWithALetterKeepWordCharactersAndFortyAtMost() {
        EventTracker2 logger = AnalyticsEventLogger.getInstance(context);
        // The name starts with a digit, so a K is put in front, and the hyphen and space each
        // become an underscore, giving K1st_open_app.
        logger.logEvent("1st-open app", "shown");
        assertEquals("K1st_open_app", last().first);
        assertEquals("shown", last().second.getString("action"));

        String longName = "abcdefghij0123456789abcdefghij0123456789";
        logger.logEvent("9" + longName, "x");
        // 9 plus the 40-character name is 41 characters, and the K prefix makes 42, so the name is
        // cut to its first 40.
        assertEquals(("K9" + longName).substring(0, 40), last().first);
    }

    @Test
    public void parameterNamesFollowTheSameRulesAndValuesAreCutAtAHundred() {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            value.append(i % 10);
        }
        AnalyticsEventLogger.getInstance(context).logEvent("ad", "slot-1", value.toString());
        assertEquals("ad", last().first);
        // The hyphen in slot-1 becomes an underscore, and the 120-digit value keeps only its first
        // 100 characters.
        assertEquals(value.substring(0, 100), last().second.getString("slot_1"));

        AnalyticsEventLogger.getInstance(context).track("ad", "2nd", 7L);
        assertEquals(7L, last().second.getLong("K2nd"));
    }
}
