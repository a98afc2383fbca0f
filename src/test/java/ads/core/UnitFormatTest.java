/*
 * Pins the text that DisplayUtils, DateUtils and NumClockView produce for units and times chosen
 * through AppPreferences and system settings. Each unit test loops over the unit indices, sets the
 * preference and checks the formatted string for one fixed input. The order of each expected array
 * is therefore the index order of the units. The date and clock tests first set the default time
 * zone to UTC, because their results depend on it. The clock test puts UTC back at its end.
 */
package ads.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.view.NumClockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UnitFormatTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(CharSequence s) {
        return s.toString();
    }

    @Test
    public void temperatureShowsFahrenheitOrTruncatedCelsiusHighBeforeLow() {
        AppPreferences.setTemMode(context, true);
        assertEquals("75℉", text(DisplayUtils.formatTemperature(75, context, 16, 14)));
        assertEquals("75℉/60℉", text(DisplayUtils.formatTemperatureRange(75, 60, context, 16, 14)));
        AppPreferences.setTemMode(context, false);
        // 75 Fahrenheit is 23.9 Celsius but shows as 23, so the value is truncated, not rounded.
        assertEquals("23℃", text(DisplayUtils.formatTemperature(75, context, 16, 14)));
        // 31 Fahrenheit is -0.56 Celsius and 0 Fahrenheit is -17.8 Celsius. Truncation toward zero
        // gives 0 and -17, and the high comes first.
        assertEquals("0℃/-17℃", text(DisplayUtils.formatTemperatureRange(31, 0, context, 16, 14)));
    }

    @Test
    public void windSpeedIsConvertedFromMphToTheChosenUnit() {
        // 10 mph gives 16.09 km/h, 4.47 m/s and 8.69 knots, each with two decimals.
        String[] expected = {"10.00 mph", "16.09 km/h", "4.47 m/s", "8.69 kn"};
        for (int unit = 0; unit < expected.length; unit++) {
            AppPreferences.setWindUnits(context, unit);
            assertEquals(expected[unit], text(DisplayUtils.formatSpeed(context, 10f, 16, 14)));
        }
    }

    @Test
    public void pressureIsConvertedFromHectopascals() {
        // 1013.25 hPa is one standard atmosphere: 760 mm of mercury, 1.00 atm and 101.325 kPa,
        // which is shown as 101.33.
        String[] expected = {"1013.25 hPa", "760.00 mm", "1.00 atm", "101.33 kPa"};
        for (int unit = 0; unit < expected.length; unit++) {
            AppPreferences.setPressureUnits(context, unit);
            assertEquals(expected[unit], text(DisplayUtils.formatPressure(context, 1013.25f, 16, 14)));
        }
    }

    @Test
    public void distanceIsConvertedFromMilesToTheChosenUnit() {
        // 10 miles is 16093.44 m and 16.09 km. The mile case prints with one decimal, unlike the
        // other two.
        String[] expected = {"16093.44 m", "16.09 Km", "10.0 mi"};
        for (int unit = 0; unit < expected.length; unit++) {
            AppPreferences.setDistanceUnits(context, unit);
            assertEquals(expected[unit], text(DisplayUtils.formatDistance(context, 10f, 16, 14)));
        }
    }

    @Test
    public void weekdaysCountFromMondayAndShortNamesKeepThreeLetters() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 2026-12-13 is a Sunday, 2026-12-14 a Monday.
        assertEquals(7, DateUtils.getWeekdayIndex("2026-12-13"));
        assertEquals(1, DateUtils.getWeekdayIndex("2026-12-14"));
        Calendar monday = Calendar.getInstance();
        monday.clear();
        monday.set(2026, Calendar.DECEMBER, 14, 12, 0);
        // getWeekdayName takes seconds, not milliseconds, so the calendar value is divided by
        // 1000.
        long seconds = monday.getTimeInMillis() / 1000L;
        assertEquals("Monday", DateUtils.getWeekdayName(seconds, context, false));
        assertEquals("Mon", DateUtils.getWeekdayName(seconds, context, true));
        assertEquals("2026.12.14", DateUtils.formatDotDate(monday.getTimeInMillis()));
        // Starting from noon, subtracting 12 hours and adding 7 gives the expected value, so
        // toDayStartMillis returns 07:00 UTC that day rather than midnight.
        assertEquals(monday.getTimeInMillis() + 7 * 3600 * 1000L - 12 * 3600 * 1000L,
                DateUtils.toDayStartMillis(monday.getTimeInMillis()));
    }

    @Test
    public void clockFollowsTheTwelveOrTwentyFourHourSetting() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // 16:00 on the epoch day as seconds. With UTC as the default zone this is 4 PM.
        long fourPm = 16 * 3600L;
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("16:00", DateUtils.formatTimeWithAmPm(fourPm, context).toString());
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        // In 12-hour mode whole hours drop the minutes, so 4 PM and 9 AM have no :00.
        assertEquals("4 PM", DateUtils.formatTimeWithAmPm(fourPm, context).toString());
        assertEquals("9 AM", DateUtils.formatTimeWithAmPm(9 * 3600L, context).toString());
        // The lock screen's clock in a zone where it is now noon reads 12, not 00.
        int utcHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The offset moves the local hour to 12 whatever the UTC hour is now. For example, at 03
        // UTC the zone becomes nine hours ahead.
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600 * 1000, "noon"));
        NumClockView clock = new NumClockView(context);
        // Joins the text of the clock's first two children, which must together read 12.
        assertEquals("12", ((TextView) clock.getChildAt(0)).getText() + "" + ((TextView) clock.getChildAt(1)).getText());
        // Restores UTC, so later code does not run in the made-up zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }
}
