/*
 * Static getters and setters, each reading or writing one key in the app's default
 * SharedPreferences, with a fixed default returned when the key was never written. Each method
 * accepts a null Context and falls back to the application context. Most setters use apply(),
 * which updates the in-memory values at once and writes to disk in the background. A few use
 * commit(), which writes before returning. setFloatEnable and setScreenLock also log an event
 * before storing. The methods at the end are second names that delegate to the key-specific
 * methods, so both names share one stored value.
 */
package ads.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivanix.weather.weatherproject.MyApplication;

public class AppPreferences {

    public static void setBackgroundRes(int res, Context context) {
        // Every method here repeats this fallback, so MyApplication.appContext must already be set
        // before any call passes null.
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("bg_res", res).apply();
    }


    /**
     * -1 means bg_res was never stored; a stored -1 looks the same.
     */
    public static int getBackgroundRes(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("bg_res", -1);
    }
    /**
     * The default here is -2, not -1, so an unset search city differs from a stored -1; a stored
     * -2 cannot be told apart from "never set".
     */
    public static int getSearchCityId(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("search_city_id", -2);
    }

    public static void setSearchCityId(Context context, int id) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("search_city_id", id).apply();
    }

    public static String getNewsDetails(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        // Returns an empty string when news_details was never written.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("news_details", "");
    }

    public static void setDialogShowTime(Context context, long time) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("dialog_show_time", time).apply();
    }

    public static long getDialogShowTime(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        // -1 marks a dialog time that was never recorded, so it differs from any real epoch
        // millisecond value.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("dialog_show_time", -1L);
    }

    public static boolean isFirstEnter(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        // Defaults to true, so the first call on a fresh install reports a first entry until
        // setFirstEnter(context, false) is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_first_enter", true);
    }

    public static void setFirstEnter(Context context, boolean firstEnter) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_first_enter", firstEnter).apply();
    }

    public static boolean isFloatEnable(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("float_enable", true);
    }

    public static void setFloatEnable(Context context, boolean enable) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        // The event value is the boolean turned into text, "true" or "false", and it is logged
        // before the preference write.
        EventLogger.getInstance(context).logEvent("设置悬浮窗", enable + "");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("float_enable", enable).apply();
    }

    public static boolean isFirstOpenApp(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        // Also read through isFirstLaunch; both return true until setFirstOpenApp stores false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_first_open_app", true);
    }

    public static void setFirstOpenApp(Context context, boolean isFirst) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_first_open_app", isFirst).apply();
    }

    public static long getShowFloatTime(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        // Unlike the dialog and ball-click times, the unset default is 0, so subtracting it from
        // the current time gives the full current epoch value.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("show_float_time", 0L);
    }

    public static void setShowFloatTime(Context context, long time) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("show_float_time", time).apply();
    }

    public static long getLastOpenAppTime(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        // Returns 0 until setLastOpenAppTime stores a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("last_open_app_time", 0L);
    }

    public static void setLastOpenAppTime(Context context, long time) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_open_app_time", time).apply();
    }

    public static void setUserIp(Context context, String ip){
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_ip", ip).apply();
    }

    public static String getUserIp(Context context){
        if (null == context) {
            context = MyApplication.appContext;
        }
        // Returns an empty string when no IP was stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("user_ip", "");
    }

    public static void setIpLocation(Context context, boolean isIpLocation){
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_ip_location", isIpLocation).apply();
    }

    public static boolean isIpLocation(Context context){
        if (null == context) {
            context = MyApplication.appContext;
        }
        // Defaults to false, so IP-based location counts as off until set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_ip_location", false);
    }

    public static void setBallClickTime(Context context, long time){
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("ball_click_time", time).apply();
    }

    public static long getBallClickTime(Context context){
        if (null == context) {
            context = MyApplication.appContext;
        }
        // -1 marks a click time that was never recorded.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("ball_click_time", -1L);
    }

    public static String getRemindShowTime(Context context){
        if (null == context) {
            context = MyApplication.appContext;
        }
        // The key is spelled "reamind_show_time" here and in updateRemindShowTime; both must stay
        // identical. "---" is returned before the first update, and it never equals a formatted
        // date.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("reamind_show_time", "---");
    }

    public static void updateRemindShowTime(Context context){
        if (null == context) {
            context = MyApplication.appContext;
        }
        // Stores the current local date as text in yyyy.MM.dd form via DateUtils.formatDotDate.
        // Comparing it with the same call made later shows whether an update already happened on
        // that calendar day.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("reamind_show_time", DateUtils.formatDotDate(System.currentTimeMillis())).apply();
    }

    public static  int getRemindHour(Context context){
        if (null == context) {
            context = MyApplication.appContext;
        }
        // Together with getRemindMinute's default of 0, an unset reminder time reads as 21:00.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("remind_hour", 21);
    }

    public static void setRemindHour(Context context, int hour){
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("remind_hour", hour).apply();
    }

    public static int getRemindMinute(Context context){
        if (null == context) {
            context = MyApplication.appContext;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("remind_minute", 0);
    }

    public static void setRemindMinute(Context context, int minute){
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("remind_minute", minute).apply();
    }

    public static boolean isRemindCheckbox(Context context){
        if (null == context) {
            context = MyApplication.appContext;
        }
        // Defaults to true, so the reminder counts as checked until false is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("remind_checkbox", true);
    }

    public static void setRemindCheckbox(Context context, boolean check){
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("remind_checkbox", check).apply();
    }

    public static boolean isGuideViewpagerSwipe(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        // The key is spelled "guide_viewpager_swip", and any writer must use exactly that
        // spelling. It defaults to true, so the guide counts as pending until the key holds false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("guide_viewpager_swip", true);
    }

    public static boolean isGuideWeatherRefresh(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        // True until disableGuideWeatherRefresh writes false; no method here turns it back on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("guide_weather_refresh", true);
    }

    public static void disableGuideWeatherRefresh(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("guide_weather_refresh", false).apply();
    }

    public static void setAutoLocationId(Context context, int id){
        if(null == context){
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("auto_location_id", id).apply();
    }

    public static int getAutoLocationId(Context context){
        if(null == context){
            context = MyApplication.appContext;
        }
        // -1 means no auto-located city id was stored. setLocationCityId writes this same key.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("auto_location_id", -1);
    }

    public static boolean isGuideCityDelete(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        // True until disableGuideCityDelete writes false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("guide_city_delete", true);
    }

    public static void disableGuideCityDelete(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("guide_city_delete", false).apply();
    }

    public static  boolean isTemMode(Context context){
        if(null == context){
            context = MyApplication.appContext;
        }
        // Defaults to true. setUseFahrenheit writes this same key, so passing true there makes
        // this return true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tem_mode", true);
    }

    public static void setTemMode(Context context, boolean b) {
        if(null == context){
            context = MyApplication.appContext;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("tem_mode", b);

        // commit() writes synchronously on the calling thread. Its success flag is discarded.
        editor.commit();
    }

    public static int getWindUnits(Context context){
        if(null == context){
            context = MyApplication.appContext;
        }
        // Wind, pressure and distance units each default to 0 and are stored as plain ints;
        // nothing here limits their range.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("wind_units", 0);
    }

    public static void setWindUnits(Context context, int units) {
        if(null == context){
            context = MyApplication.appContext;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("wind_units", units);

        editor.apply();
    }

    public static boolean isScreenLock(Context context){
        if(null == context){
            context = MyApplication.appContext;
        }
        // Defaults to false, so the lock-screen feature counts as off until enabled.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("screen_lock", false);
    }

    public static void setScreenLock(Context context, boolean isLock){
        if(null == context){
            context = MyApplication.appContext;
        }
        // Two separate loggers receive the same event name and "true"/"false" value before the
        // synchronous commit.
        EventLogger.getInstance(context).logEvent("设置锁屏", isLock + "");
        AnalyticsEventLogger.getInstance(context).logEvent("设置锁屏", isLock + "");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("screen_lock", isLock).commit();
    }

    public static int getPressureUnits(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("pressure_units", 0);
    }

    public static void setPressureUnits(Context context, int units) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("pressure_units", units);

        editor.apply();
    }

    public static int getDistanceUnits(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("distance_units", 0);
    }

    public static void setDistanceUnits(Context context, int units) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("distance_units", units);

        editor.apply();
    }
    public static boolean isAutoLocation(Context context){
        if(null == context){
            context = MyApplication.appContext;
        }
        // Defaults to true. setLocationPending writes this same key.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_location", true);
    }

    public static void setAutoLocation(Context context, boolean enabled) {
        if(null == context){
            context = MyApplication.appContext;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("auto_location", enabled);
        editor.commit();
    }

    public static long getRefreshTime(Context context){
        if(null == context){
            context = MyApplication.appContext;
        }
        // Returns 0 until a refresh time is stored, either here or through setLastRefreshTime.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("refresh_time", 0);
    }

    public static void setRefreshTime(Context context, long time){
        if(null == context){
            context = MyApplication.appContext;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("refresh_time", time);
        editor.commit();
    }

    public static long getAutoRefreshTime(Context context) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        // Returns 0 until setAutoRefreshTime stores a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("auto_refresh_time", 0);
    }

    public static void setAutoRefreshTime(Context context, long time) {
        if (null == context) {
            context = MyApplication.appContext;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("auto_refresh_time", time);
        editor.commit();
    }

    public static void setNotificationSwitch(Context context, boolean value){
        if(null == context){
            context = MyApplication.appContext;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("notification_switch", value);
        editor.commit();
    }

    public static boolean isNotificationSwitch(Context context){
        if(null == context){
            context = MyApplication.appContext;
        }
        // Defaults to true, so notifications count as on until false is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notification_switch", true);
    }

    public static void setNeedShowCity(Context context, int cityId){
        if(null == context){
            context = MyApplication.appContext;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("need_show_city", cityId);
        editor.commit();
    }

    public static int getNeedShowCity(Context context){
        if(null == context){
            context = MyApplication.appContext;
        }
        // -1 means no city was stored. getCurrentCity reads this same key.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("need_show_city", -1);
    }

    public static void setAutoLocationLatLon(Context context, double latitude, double longitude){
        if(null == context){
            context = MyApplication.appContext;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The doubles are narrowed to float, keeping about seven significant digits, so
        // 121.4737019 is stored as roughly 121.4737. Both values go into one editor, so a single
        // apply() writes them together.
        editor.putFloat("auto_location_lat", (float) latitude);
        editor.putFloat("auto_location_lon", (float) longitude);
        editor.apply();
    }

    public static String getAutoLocationLatLon(Context context){
        if(null == context){
            context = MyApplication.appContext;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "lat,lon" text. With nothing stored each part falls back to 999 and prints as
        // "999.0", giving "999.0,999.0"; stored 31.5 and 121.25 give "31.5,121.25".
        return sp.getFloat("auto_location_lat", 999) + "," + sp.getFloat("auto_location_lon", 999);
    }

    public static String getAutoLocationIpLatLon(Context context){
        if(null == context){
            context = MyApplication.appContext;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses separate keys from getAutoLocationLatLon. The longitude key is spelled
        // "auto_loaction_lon_ip", matching setAutoLocationIpLatLon, with the same 999 default per
        // part.
        return sp.getFloat("auto_location_lat_ip", 999) + "," + sp.getFloat( "auto_loaction_lon_ip", 999);
    }

    public static void setAutoLocationIpLatLon(Context context, double latitude, double longitude){
        if(null == context){
            context = MyApplication.appContext;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Stores the IP-based pair under its own keys, narrowed to float, so it never overwrites
        // the coordinates stored by setAutoLocationLatLon.
        editor.putFloat("auto_location_lat_ip", (float)latitude);
        editor.putFloat("auto_loaction_lon_ip", (float)longitude);
        editor.apply();
    }

    // The names that callers use for the methods above.
    public static boolean isFirstLaunch(Context context) {
        // Reads is_first_open_app, so it always agrees with isFirstOpenApp.
        return isFirstOpenApp(context);
    }

    public static void setUseFahrenheit(Context context, boolean b) {
        // Delegates to setTemMode, so the write is a synchronous commit of tem_mode.
        setTemMode(context, b);
    }

    public static int getCurrentCity(Context context) {
        // Returns need_show_city, or -1 when none was stored.
        return getNeedShowCity(context);
    }

    public static void setLocationCityId(Context context, int id) {
        // Writes auto_location_id with apply(), the value getAutoLocationId returns.
        setAutoLocationId(context, id);
    }

    public static void setLastRefreshTime(Context context, long time) {
        // Writes refresh_time synchronously through setRefreshTime.
        setRefreshTime(context, time);
    }

    public static void setLocationPending(Context context, boolean b) {
        // Writes the auto_location flag read by isAutoLocation, using commit().
        setAutoLocation(context, b);
    }
}
