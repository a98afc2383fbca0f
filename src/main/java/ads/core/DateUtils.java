/*
 * Date and time formatting helpers built on SimpleDateFormat with the device's default locale and
 * time zone. Input units differ: getWeekdayName and formatTimeWithAmPm take epoch seconds and
 * multiply by 1000, while the other methods take epoch milliseconds or read the current time.
 * getWeekdayName formats a date as text, hands it to getWeekdayIndex to get a 1–7 index, then maps
 * that index to a string resource.
 */
package ads.core;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;

import com.brivanix.weatherleo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {


    public static String formatWeekDateTime() {
        Date date = new Date();
        // Pattern output is the full local weekday name, then month/day and 24-hour time of the
        // current moment.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE MM/dd HH:mm");
        return sdf.format(date);
    }

    public static String getCurrentWeekday() {
        return new SimpleDateFormat("EEEE").format(new Date());
    }

    public static String getShortWeekday(long timeMill) {
        return new SimpleDateFormat("EEE").format(new Date(timeMill));
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static String getAmPmLabel(Context context) {
        // Looks at the current time, not a passed value, so it labels "now" as AM or PM.
        GregorianCalendar calendar = new GregorianCalendar();
        int ampm = calendar.get(Calendar.AM_PM);
        String amOrPm = null;
        if (ampm == Calendar.AM) {
            amOrPm = context.getString(R.string.time_am);
        } else {
            amOrPm = context.getString(R.string.time_pm);
        }
        return amOrPm;
    }


    public static String getWeekdayName(long seconds, Context context, boolean shortFormat) {
        // The seconds are scaled to milliseconds, then formatted in the default zone, so the
        // weekday is the local one.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
        int weekday = 1;
        try {
            // A parse failure leaves the index at 1, so the first weekday resource is returned.
            weekday = getWeekdayIndex(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String name = null;
        switch (weekday) {
            case 1:
                name = context.getString(R.string.week_1);
                break;
            case 2:
                name = context.getString(R.string.week_2);
                break;
            case 3:
                name = context.getString(R.string.week_3);
                break;
            case 4:
                name = context.getString(R.string.week_4);
                break;
            case 5:
                name = context.getString(R.string.week_5);
                break;
            case 6:
                name = context.getString(R.string.week_6);
                break;
            case 7:
                name = context.getString(R.string.week_7);
                break;
            default:
                break;
        }
        // The short form keeps the first three characters, so a nine-letter name becomes three
        // letters; names shorter than three stay whole.
        if (shortFormat && name.length() >= 3) {
            name = name.substring(0, 3);
        }
        return name;
    }

    // Monday is 1, Sunday is 7
    public static int getWeekdayIndex(String source) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getDefault());
        Calendar calendar = Calendar.getInstance();
        Date d = format.parse(source);
        calendar.setTime(d);
        // Calendar counts Sunday as 1 and Saturday as 7, so subtracting one gives Monday 2→1
        // through Saturday 7→6, and Sunday is mapped to 7 separately.
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        if (weekDay != Calendar.SUNDAY) {
            return weekDay - 1;
        }
        return 7;
    }

    public static SpannableString formatTimeWithAmPm(long seconds, Context context) {
        String pattern = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat utcFormat = new SimpleDateFormat(pattern);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = new Date(seconds * 1000L);

        String format = "HH:mm";
        if (!is24HourFormat(context)) {
            // In 12-hour mode only the hour is shown, so 14:05 becomes "2" before the AM/PM label
            // is added.
            format = "h";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getDefault());
        String tmp = sdf.format(date);

        if (!is24HourFormat(context)) {
            // getHours() reads the hour in the default zone, the same zone sdf used, so 14:05
            // local gets the PM label: "2 " plus the PM string.
            if (date.getHours() >= 12) {
                tmp += " " + context.getString(R.string.time_pm);
            } else {
                tmp += " " + context.getString(R.string.time_am);
            }
        }

        SpannableString ss = new SpannableString(tmp);
        if (!is24HourFormat(context)) {
            int textSize = 14;
            int textSize2 = 14;
            ss.setSpan(new AbsoluteSizeSpan(textSize, true), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(textSize2, true), tmp.length(), tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // In both branches the whole text is drawn at 14 density-independent pixels, since the
            // span's second argument is true.
            ss.setSpan(new AbsoluteSizeSpan(14, true), 0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    public static String formatMonthDayTime(long timeMill){
        Date date = new Date(timeMill);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
        return sdf.format(date);
    }

    public static String formatTime(long timeMill) {
        // DateFormat.format(Object) accepts the boxed long as a Number and treats it as epoch
        // milliseconds; the following helpers rely on the same behaviour.
        return new SimpleDateFormat("HH:mm").format(timeMill);
    }
    public static String formatMonthDay(long timeMill) {
        return new SimpleDateFormat("MM/dd").format(timeMill);
    }
    public static String formatDotDate(long timeMill) {
        return new SimpleDateFormat("yyyy.MM.dd").format(timeMill);
    }

    public static String formatDayOfMonth(long timeMill){
        return new SimpleDateFormat("dd").format(timeMill);
    }

    // Start of the given day plus seven hours; 0 if parsing fails
    public static long toDayStartMillis(long timeMill){
        // Formatting to yyyy/MM/dd and parsing back drops the time of day, giving local midnight;
        // 3600*7*1000 adds 25,200,000 ms, so any moment on a day maps to 07:00 local that day.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd");
        long temp = 0;
        try {
            temp = ft.parse(ft.format(timeMill)).getTime() + 3600*7*1000L;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return temp;
    }

}
