/*
 * Posts two kinds of notifications: a persistent weather notification with id 1123 drawn from a
 * custom RemoteViews layout, and a dismissable weather alert with id 12. The weather path picks a
 * small icon named after the current temperature, fills the layout through updateRemoteViews,
 * builds the notification and posts it; cancelNotification removes it again.
 * showWeatherNotification stores the context and RemoteViews in fields that updateRemoteViews
 * reads, so that method must only run after they are set there.
 */
package ads.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.widget.RemoteViews;

import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weatherleo.R;

@SuppressLint("NewApi")
public class NotificationHelper {
    private final NotificationManager notificationManager;
    private final Context appContext;
    private Notification notification = null;
    /**
     * Set by showWeatherNotification and read by updateRemoteViews for string resources; null
     * until the first show call.
     */
    private Context context;

    public NotificationHelper(Context context) {
        this.appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private RemoteViews remoteViews;

    /**
     * 显示天气通知
     *
     * @param cityName        城市
     * @param tem             当前温度
     * @param desc            天气描述
     * @param icon            信息Icon
     * @param refreshTime        更新时间
     * @param todayHigh        今天最高温度
     * @param todayLow        今天最低温度
     * @param iconName        天气图标名
     * @param allMiniIcon    右边显示的图标
     * @param listViewScreenShot 列表截图
     */
    @SuppressWarnings("deprecation")
    public void showWeatherNotification(Context context, String cityName, int tem,
                                        String desc, String refreshTime, Bitmap icon,
                                        String iconName, SpannableString todayHigh, SpannableString todayLow,
                                        String windSpeed, Bitmap allMiniIcon, Bitmap listViewScreenShot) {
        this.context = context;
        String tempDigits = null;
        //天气icon资源id
        int resId = 0;
        // The small icon is a drawable named after the shown temperature, with negatives written
        // without the minus sign under an n prefix: 23 in Fahrenheit mode looks up notifi_23,
        // while 23 in Celsius mode converts to -5 and looks up notifi_n5.
        if (AppPreferences.isTemMode(context)) {
            if (tem < 0) {
                tempDigits = ("" + tem).substring(1);
                resId = context.getResources().getIdentifier("notifi_n" + tempDigits, "drawable", context.getPackageName());
            } else {
                tempDigits = "" + tem;
                resId = context.getResources().getIdentifier("notifi_" + tempDigits, "drawable", context.getPackageName());
            }
        } else {
            int temC = DisplayUtils.fahrenheitToCelsius(tem);
            if (temC < 0) {
                tempDigits = ("" + temC).substring(1);
                resId = context.getResources().getIdentifier("notifi_n" + tempDigits, "drawable", context.getPackageName());
            } else {
                tempDigits = "" + temC;
                resId = context.getResources().getIdentifier("notifi_" + tempDigits, "drawable", context.getPackageName());
            }

        }

        // getIdentifier gives 0 for a missing drawable, such as a temperature with no icon, and
        // the cloud icon is used instead.
        resId = (resId <= 0) ? R.drawable.clouds_icon : resId;


        this.remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.notification_seven_clock);
        // tem is passed still in Fahrenheit because formatTemperature converts it itself; 16 and
        // 15 are the number and unit sizes before density scaling.
        updateRemoteViews(cityName, DisplayUtils.formatTemperature(tem, context, 16, 15), refreshTime, desc, icon, todayHigh, todayLow, windSpeed, allMiniIcon, listViewScreenShot);

        notification = new NotificationCompat.Builder(context)
                .setLargeIcon(icon)
                .setSmallIcon(resId)
                .setContentIntent(getMainPendingIntent())
                .setContent(this.remoteViews)
                .build();
        // Assignment replaces any flags the builder set; FLAG_NO_CLEAR keeps the notification when
        // the user clears all, so cancelNotification is the way to remove it.
        notification.flags = Notification.FLAG_NO_CLEAR;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent for the
        // skin_change action.
        PendingIntent skin = PendingIntent.getBroadcast(context, 1, new Intent("skin_change"), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.skin, skin);

        // 更新广播为了通知列表激活重载
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notifyListView"));


        try {
            // The fixed id makes each call replace the previous weather notification instead of
            // adding another; cancelNotification uses the same id.
            notificationManager.notify(1123,
                    this.notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 显示提示
     */
    public void showAlertNotification(Context context, Bitmap poweredBit, WeatherNewCurrently weatherNewInfo) {
        // The looked-up name has no suffix, so when no drawable has exactly that name the cloud
        // icon is used.
        int resId = context.getResources().getIdentifier("weather_icon_", "drawable", context.getPackageName());

        resId = (resId <= 0) ? R.drawable.clouds_icon : resId;
        notification = new NotificationCompat.Builder(context)
                .setLargeIcon(poweredBit)
                .setSmallIcon(resId)
                .setContentIntent(getBadWeatherPendingIntent())
                .setContentTitle("Weather Alert")
                .setContentText(weatherNewInfo.getTitle())
                .build();
        // FLAG_AUTO_CANCEL removes the alert when the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Id 12 differs from 1123, so an alert appears beside the weather notification instead
            // of replacing it.
            notificationManager.notify(
                    12,
                    this.notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * 手动取消常驻天气通知
     */
    public void cancelNotification(Context context) {
        // notification is set by either show method on this instance, so cancelling needs an
        // earlier show call here; only id 1123 is cancelled, never the alert.
        if (notification != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(1123);
            notification = null;
        }
    }


    /**
     * 获取主界面的intent
     */
    private PendingIntent getMainPendingIntent() {
        Intent intent = new Intent("com.brivanix.weather.main");
        intent.putExtra("fromWindow", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extras do not make intents distinct, so the two main-screen PendingIntents take their
        // own request codes (0 here, 1 for bad weather); FLAG_UPDATE_CURRENT only refreshes the
        // extras of the same kind.
        return PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * 获取主界面的intent
     */
    private PendingIntent getBadWeatherPendingIntent() {
        Intent intent = new Intent("com.brivanix.weather.main");
        intent.putExtra("badWeatherFromWindow", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(appContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 更新 RemoteViews
     */
    private void updateRemoteViews(String cityName, CharSequence tem, String refreshTime,
                                   String desc, Bitmap icon, SpannableString todayHigh, SpannableString todayLow, String windSpeed, Bitmap allMiniIcon, Bitmap listViewScreenShot) {

        remoteViews.setTextViewText(R.id.notification_city, cityName);
        remoteViews.setTextViewText(R.id.notification_temp, tem);
        // The refresh_time string resource is used as a format with refreshTime as its argument;
        // context must already be set by showWeatherNotification.
        remoteViews.setTextViewText(R.id.notification_update, String.format(context.getString(R.string.refresh_time), refreshTime));
        remoteViews.setTextViewText(R.id.notification_desc, desc);
        remoteViews.setTextViewText(R.id.notification_today_max, todayHigh);
        remoteViews.setTextViewText(R.id.notification_today_min, todayLow);
        remoteViews.setTextViewText(R.id.notification_wind, windSpeed);

        remoteViews.setImageViewBitmap(R.id.notification_weather_icon, icon);
        remoteViews.setImageViewBitmap(R.id.notification_back, allMiniIcon);
    }
}
