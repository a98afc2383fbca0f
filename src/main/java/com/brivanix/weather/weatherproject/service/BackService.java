/*
 * Keeps three home-screen widget sizes, an ongoing weather notification and a draggable floating
 * ball in step with the cached weather, inside a sticky background service. A broadcast receiver
 * registered in onCreate turns app broadcasts and screen on/off events into messages for a
 * main-looper handler. That handler rebuilds the notification (1), spins the widget refresh icon
 * (2), posts an alert notification (3), refreshes the ball (4), times the ball out (5) and
 * attaches it (6). onStartCommand starts a one-second Timer and an hourly Timer and arms a daily
 * wake-up alarm. Fields such as currentWeather, refreshPending and the float layout params are
 * shared by the handler, the receiver, Timer threads and touch callbacks.
 */
package com.brivanix.weather.weatherproject.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weather.weatherproject.activity.RemindActivity;
import com.brivanix.weather.weatherproject.activity.ScreenActivity;
import com.brivanix.weather.weatherproject.appwidgets.WeatherBigWidget;
import com.brivanix.weather.weatherproject.appwidgets.WeatherNormalWidget;
import com.brivanix.weather.weatherproject.appwidgets.WeatherSmallWidget;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

import ads.core.AnalyticsEventLogger;
import ads.core.AppPreferences;
import ads.core.DateUtils;
import ads.core.DisplayUtils;
import ads.core.EventLogger;
import ads.core.ForecastStore;
import ads.core.NotificationHelper;
import ads.core.WeatherLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Updates the appwidget weather data.
 */
public class BackService extends Service {

    /**
     * Six notification backgrounds, indexed by the clamped notification style; initSkinBitmaps
     * fills them out of numeric order, so index 1 holds skin4 and index 5 holds skin3.
     */
    private Bitmap skinBitmaps[];
    private NotificationHelper notificationHelper;
    /**
     * Raw style value read from lockScreenPrefs under "notification"; it may fall outside 0..5, so
     * message 1 clamps a copy before indexing skinBitmaps.
     */
    int notificationStyle ;
    /**
     * Weather-type bitmaps decoded once in initSkinBitmaps and handed out by getIconBitmap, which
     * falls back to clearDayBitmap.
     */
    private Bitmap clearDayBitmap;
    private Bitmap clearNightBitmap;
    private Bitmap rainBitmap;
    private Bitmap snowBitmap;
    private Bitmap sleetBitmap;
    private Bitmap windBitmap;
    private Bitmap fogBitmap;
    private Bitmap cloudyBitmap;
    private Bitmap partlyCloudyDayBitmap;
    private Bitmap partlyCloudyNightBitmap;
    private AppWidgetManager appWidgetManager;
    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;
    /**
     * widgetRefreshTimer ticks every second and hourlyWidgetTimer every hour; each start method
     * cancels the old timer first, so repeated onStartCommand calls never leave two running.
     */
    private Timer widgetRefreshTimer, hourlyWidgetTimer;
    /**
     * Latest current-weather snapshot. Message 1 overwrites it with whatever the loader returns,
     * including null. updateWidgetWeatherMessage stores only non-null results. Messages 3 and 4
     * and refreshRunnable read it.
     */
    private WeatherNewCurrently currentWeather = null;
    /**
     * Static so the touch callbacks, animators and handler messages can all reach the ball;
     * showFloatBall replaces floatView and floatLayoutParams with fresh objects each time it runs.
     */
    public static View floatView;
    public static WindowManager windowManager;
    public static WindowManager.LayoutParams floatLayoutParams;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Time of the screen-on that opened the current ball timeout window; message 5 removes the
     * ball once 600000 ms (ten minutes) have passed since this value.
     */
    private long lastScreenOnTime;
    private TextView floatTempView;
    /**
     * Drives the pressed-state scale of the ball through springListener; a new spring is created
     * on every showFloatBall.
     */
    private Spring floatSpring;
    /**
     * Frame written by the spinner thread and read by message 2; refreshRotation is advanced only
     * by message 2, so the angle moves one step per delivered frame.
     */
    private Bitmap refreshBitmap;
    private float refreshRotation=0f;
    private ImageView floatIconView;
    /**
     * True while the spinner thread runs; together with refreshPending it stops a second click
     * from starting another refresh and another spinner.
     */
    private boolean refreshing;
    /**
     * Assigned in onStartCommand, not onCreate; message 1 and the "shop_skin_change" branch read
     * it.
     */
    private SharedPreferences lockScreenPrefs;
    /**
     * Runs every message on the main looper, so view and RemoteViews work posted from the spinner
     * thread lands here. msg.what selects notification (1), refresh frame (2), alert (3), ball
     * content (4), ball timeout (5) or ball attach (6).
     */
    private Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When the notification switch is off, the whole branch reduces to cancelling the
            // notification, so a later "notification_switch" broadcast can bring it back through
            // this same message.
            if (msg.what==1){
                if (AppPreferences.isNotificationSwitch(BackService.this)) {
                    boolean showRedDot;
                        // Nothing below runs when the loader has no data for the selected city;
                        // the existing notification is then left as it was.
                        currentWeather = WeatherLoader.getInstance().getCurrentWeather(BackService.this, AppPreferences.getNeedShowCity(BackService.this));
                        if (currentWeather != null) {
                            int redShowImageId;
                            Drawable needShowImage;
                            // Red-dot preference defaults to true; either drawable is turned into
                            // a bitmap below and passed as the last notification argument.
                            showRedDot =  lockScreenPrefs.getBoolean("isshownotificationred", true);
                            if (showRedDot) {
                                redShowImageId = R.drawable.red_circle;
                                needShowImage = getResources().getDrawable(redShowImageId);
                            } else {
                                redShowImageId = R.drawable.nothing_bg;
                                needShowImage = getResources().getDrawable(redShowImageId);
                            }
                            notificationStyle = lockScreenPrefs.getInt("notification", 0);
                            // clamp the stored style into the range of available skins
                            int skinIndex = notificationStyle;
                            // Worked cases for the clamp: a stored 3 stays 3, 6 or 9 become 5, and
                            // -1 becomes 0, so skinBitmaps[skinIndex] stays within its six slots.
                            if (skinIndex==6){
                                skinIndex=5;
                            }
                            if (notificationStyle < 0) {
                                skinIndex = 0;
                            }
                            if (notificationStyle > 5) {
                                skinIndex = 5;
                            }
                            Bitmap showImage = DisplayUtils.drawableToBitmap(needShowImage);
                            // Temperatures are truncated to int before formatting. Max and min use
                            // text sizes 13 and 12, and wind speed is sent with a "mph" suffix.
                            // The time shown is the stored last refresh time, not the current
                            // time.
                            notificationHelper.showWeatherNotification(
                                    BackService.this,currentWeather.getCityName(),
                                    (int) currentWeather.getTemperature(), currentWeather.getSummary(), DateUtils.formatTime(AppPreferences.getRefreshTime(BackService.this)),
                                    getIconBitmap(currentWeather.getIcon()), currentWeather.getIcon(), DisplayUtils.formatTemperature((int) currentWeather.getTemperatureMax(), BackService.this, 13, 12), DisplayUtils.formatTemperature((int) currentWeather.getTemperatureMin(), BackService.this, 13, 12),
                                    currentWeather.getWindSpeed() + "mph", skinBitmaps[skinIndex], showImage);
                            // A non-null title marks a severe-weather entry; it adds a second,
                            // alert notification alongside the regular one.
                            if (currentWeather.getTitle() != null) {
                                EventLogger.getInstance(BackService.this).sendEvent("恶劣天气通知栏", "显示");
                                AnalyticsEventLogger.getInstance(BackService.this).logEvent("恶劣天气通知栏", "显示");
                                notificationHelper.showAlertNotification(BackService.this, getIconBitmap(currentWeather.getIcon()), currentWeather);
                            }

                        }

                }else {
                    notificationHelper.cancelNotification(BackService.this);
                }
            }else if (msg.what==2){
                // One frame of the refresh spinner. partiallyUpdateAppWidget merges only the
                // refresh icon (and the big widget's weekday) into each widget, leaving the
                // weather content in place.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(BackService.this);
                // Steps the angle down by 5 degrees: 0, -5, ..., -355, then -360 % 360 gives zero,
                // so one full turn takes 72 frames.
                refreshRotation=(refreshRotation-5f)%360;
                RemoteViews views = new RemoteViews(BackService.this.getPackageName(),
                        R.layout.weather_normal_widget);
                RemoteViews views_small = new RemoteViews(BackService.this.getPackageName(),
                        R.layout.weather_small_widget);
                RemoteViews views_big = new RemoteViews(BackService.this.getPackageName(),
                        R.layout.weather_big_widget);
                views_big.setTextViewText(R.id.tv_week, DateUtils.getCurrentWeekday());

                views.setImageViewBitmap(R.id.iv_refresh,refreshBitmap);
                views_small.setImageViewBitmap(R.id.iv_refresh,refreshBitmap);
                views_big.setImageViewBitmap(R.id.iv_refresh,refreshBitmap);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(BackService.this, WeatherNormalWidget.class)),
                        views);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(BackService.this, WeatherSmallWidget.class)),
                        views_small);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(BackService.this, WeatherBigWidget.class)),
                        views_big);
            }else if (msg.what==3){
                // Its only sender is refreshRunnable, which posts it just after finding
                // currentWeather and its title non-null.
                notificationHelper.showAlertNotification(BackService.this, getIconBitmap(currentWeather.getIcon()), currentWeather);
            }else if (msg.what==4){
                // Icon keys map to drawable names by prefix and dash replacement, e.g.
                // "partly-cloudy-day" becomes "no_partly_cloudy_day". getIdentifier returns 0 for
                // an unknown name, which falls back to no_clear_day.
                if (currentWeather != null&&floatIconView!=null) {
                    String iconString=currentWeather.getIcon().replace("-", "_");
                    int resId=BackService.this.getResources().getIdentifier("no_" + iconString, "drawable", BackService.this.getPackageName());
                    if (resId<=0){
                        resId= R.drawable.no_clear_day;
                    }
                    floatIconView.setImageResource(resId);
                    floatTempView.setText(DisplayUtils.formatTemperature((int)currentWeather.getTemperature(), BackService.this, 14, 13));
                }
            }else if (msg.what==5){
                // Polls once per second until ten minutes after the first screen-on. It then
                // resets screenOnCount so the next screen-on opens a new window, and detaches the
                // ball. removeView throws IllegalArgumentException when the ball is not attached,
                // and that is ignored.
                if (System.currentTimeMillis()-lastScreenOnTime>=600000) {
                    screenOnCount=0;
                    if (floatView != null) {
                        try {
                            // Clearing popupShown lets checkPopupSchedule show the ball again in a
                            // later time slot.
                            popupShown = false;
                            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                            wm.removeView(floatView);
                        }catch (IllegalArgumentException e){

                        }
                    }
                }else {
                    handler.sendEmptyMessageDelayed(5,1000);
                }
            }else if (msg.what==6){
                // Attaching can fail at run time, for example when the window type is refused. The
                // failure is swallowed, so the ball simply does not appear, while popupShown and
                // the stored show time already count it as shown.
                try {
                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    if (floatView!=null){
                        wm.addView(floatView, floatLayoutParams);
                    }
                }catch (RuntimeException runtimeException){

                }
            }
        }
    };
    /**
     * Set by a refresh click and cleared by the success or fail broadcast; the spinner thread
     * keeps looping while it is true, so it also controls how long the icon spins.
     */
    private Boolean refreshPending = false;
    /**
     * Receives the actions registered in onCreate and routes each one by comparing
     * intent.getAction() with fixed strings. Most branches end by posting handler messages rather
     * than touching views directly.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // Successful load: redraw the widgets, rebuild the notification and ball, then clear
            // refreshPending so the spinner stops once its three-second minimum has passed.
            if (intent.getAction().equals("weather_success_action")) {
                updateWidgetWeatherMessage();
                EventLogger.getInstance(BackService.this).sendEvent("通知栏", "刷新数据");
                handler.sendEmptyMessageDelayed(1,0);
                handler.sendEmptyMessageDelayed(4,0);
                refreshPending = false;
            } else if (intent.getAction().equals("notification_switch")) {
                // Only the notification is rebuilt; message 1 itself re-reads the switch and
                // either shows or cancels it.
                EventLogger.getInstance(BackService.this).sendEvent("通知栏", "刷新数据");
                handler.sendEmptyMessageDelayed(1,0);
            }else if (intent.getAction().equals("weather_fail_action")) {
                // Failure only clears the pending flag; widgets keep their previous data and the
                // spinner stops after its minimum time.
                refreshPending = false;
            }else if (intent.getAction().equals("click_refresh_9")) {
                // The widget refresh button sends this broadcast through the PendingIntent built
                // in startWidgetUpdates.
                EventLogger.getInstance(context).sendEventWithLabel("小部件", "点击", "刷新");
                // refreshPending is set here, before the thread starts, because refreshing only
                // turns true once the thread runs; without it a quick double tap could start two
                // spinners.
                if (!refreshPending&&!refreshing) {
                    refreshPending = true;
                    WeatherLoader.refreshWeather(BackService.this, AppPreferences.getNeedShowCity(BackService.this));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Rotation always starts from the freshly decoded source bitmap, so
                            // errors do not build up across frames.
                            refreshing=true;
                            Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.refresh);
                            long startTime=System.currentTimeMillis();
                            // spin the refresh icon for at least 3 seconds and until the refresh ends
                            while ((System.currentTimeMillis()-startTime)<=3000||refreshPending){
                                // About one frame every 10 ms. A refresh that finishes after one
                                // second still spins for three, while one that takes five seconds
                                // spins for five.
                                refreshBitmap=rotateBitmap(bitmap,refreshRotation);
                                handler.sendEmptyMessage(2);
                                SystemClock.sleep(10);
                            }
                            refreshing=false;
                        }
                    }).start();
                }
            }else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)||intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // With the lock-screen option on, ScreenActivity starts on both screen-off and
                // screen-on. The keyguard is disabled only on screen-on.
                if (AppPreferences.isScreenLock(context)) {
                    KeyguardManager km = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
                        kl.disableKeyguard();
                    }
                    Intent screenActivity = new Intent(context, ScreenActivity.class);
                    screenActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(screenActivity);
                }
                // screenOnCount moves from 0 to 1 only once per window, so further screen-ons do
                // not restart the ten-minute countdown; message 5 resets it to 0.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                    if (screenOnCount==0) {
                        screenOnCount++;
                        lastScreenOnTime = System.currentTimeMillis();
                        handler.sendEmptyMessage(5);
                    }
                }
            }else if (intent.getAction().equals("weather_change_action")||intent.getAction().equals("weather_refresh_action")||intent.getAction().equals("weather_temp_unit_change")) {
                // Same redraws as a successful load, but refreshPending is left alone so a running
                // spinner is not cut short.
                updateWidgetWeatherMessage();
                handler.sendEmptyMessageDelayed(1,0);
                EventLogger.getInstance(BackService.this).sendEvent("通知栏", "刷新数据");
                handler.sendEmptyMessageDelayed(4,0);
            }else if (intent.getAction().equals("shop_skin_change")){
                // Message 1 reads the style again itself; setting it here as well keeps the field
                // current for any other reader.
                notificationStyle = lockScreenPrefs.getInt("notification", 0);
                handler.sendEmptyMessageDelayed(1,0);
                EventLogger.getInstance(BackService.this).sendEvent("通知栏", "背景更换");
            }
        }
    };
    /**
     * Ball appearances counted across the day's slots. The morning slot adds 1, and the noon and
     * afternoon slots test the total; checkPopupSchedule resets it to 0 after 18:00.
     */
    private int popupCount=0;
    /**
     * Either 0 or 1; 1 means a ten-minute ball timeout window is already running.
     */
    private int screenOnCount=0;
    /**
     * True from showFloatBall until message 5 removes the ball; while true, the noon and afternoon
     * slots still update popupCount but do not show another ball.
     */
    private boolean popupShown=false;
    /**
     * Drag state: raw pointer position and ball position at ACTION_DOWN, and the latest offsets.
     * ACTION_UP uses the offsets to tell a tap from a drag.
     */
    private int touchDownX;
    private int touchDownY;
    private int startX;
    private int startY;
    private int touchMoveX;
    private int touchMoveY;
    private int deltaX;
    private int deltaY;

    /**
     * Returns a new bitmap each call. For angles that are not a multiple of 90 degrees, the result
     * is the bounding box of the rotated image, so it is larger than the source.
     */
    private Bitmap rotateBitmap(Bitmap source,float degrees){
        Matrix matrix = new Matrix();

        matrix.reset();
        matrix.setRotate(degrees);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Decodes the bitmaps before posting message 1, because the notification needs skinBitmaps and
     * the icon bitmaps. Screen on/off have to be received by a receiver registered at run time
     * like this one.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationHelper(BackService.this);
        initSkinBitmaps();
        EventLogger.getInstance(this).sendEvent("通知栏", "出现");
        AnalyticsEventLogger.getInstance(this).logEvent("通知栏", "出现");
        handler.sendEmptyMessageDelayed(1, 0);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("weather_success_action");
        filter.addAction("click_refresh_9");
        filter.addAction("notification_switch");
        filter.addAction("skin_change");
        filter.addAction("shop_skin_change");
        filter.addAction("weather_fail_action");
        filter.addAction("weather_refresh_action");
        filter.addAction("weather_change_action");
        filter.addAction("weather_temp_unit_change");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("weather_lock_screen_dismis");
        // On Android 13 and later the receiver is registered as not exported. App broadcasts from
        // this package, including the refresh PendingIntent sent under this app's identity, and
        // system broadcasts such as screen on/off are still delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenReceiver, filter);
        }

        // Any non-zero interval calls scheduleWeatherRefresh, but only a positive one actually
        // posts refreshRunnable.
        if (AppPreferences.getAutoRefreshTime(this) != 0) {
            scheduleWeatherRefresh();
        }
    }

    /**
     * Must run before message 1 or getIconBitmap, which read these fields without null checks on
     * the array; onCreate calls it first.
     */
    private void initSkinBitmaps(){
        skinBitmaps = new Bitmap[6];
        Resources resource = getResources();
        clearDayBitmap = BitmapFactory.decodeResource(resource, R.drawable.widget_clear_day);
        clearNightBitmap = BitmapFactory.decodeResource(resource, R.drawable.widget_clear_night);
        cloudyBitmap = BitmapFactory.decodeResource(resource, R.drawable.widget_cloudy);
        partlyCloudyDayBitmap = BitmapFactory.decodeResource(resource, R.drawable.widget_partly_cloudy_day);

        fogBitmap = BitmapFactory.decodeResource(resource, R.drawable.widget_fog);
        partlyCloudyNightBitmap = BitmapFactory.decodeResource(resource, R.drawable.widget_partly_cloudy_night);
        rainBitmap = BitmapFactory.decodeResource(resource, R.drawable.widget_rain);
        sleetBitmap = BitmapFactory.decodeResource(resource, R.drawable.widget_sleet);
        snowBitmap = BitmapFactory.decodeResource(resource, R.drawable.widget_snow);
        windBitmap = BitmapFactory.decodeResource(resource, R.drawable.widget_wind);

        // Style index to drawable: 0 skin1, 1 skin4, 2 skin6, 3 skin2, 4 skin5, 5 skin3.
        skinBitmaps[0] = BitmapFactory.decodeResource(resource, R.drawable.no_skin1);
        skinBitmaps[1] = BitmapFactory.decodeResource(resource, R.drawable.no_skin4);
        skinBitmaps[2] = BitmapFactory.decodeResource(resource, R.drawable.no_skin6);
        skinBitmaps[3] = BitmapFactory.decodeResource(resource, R.drawable.no_skin2);
        skinBitmaps[4] = BitmapFactory.decodeResource(resource, R.drawable.no_skin5);
        skinBitmaps[5] = BitmapFactory.decodeResource(resource, R.drawable.no_skin3);
    }

    /**
     * Removes any queued refreshRunnable first, so calls from onCreate and from the
     * "auto_refresh_time" start do not stack two refresh chains. For example, an interval of
     * 3600000 runs the first refresh an hour later.
     */
    private void scheduleWeatherRefresh() {
        long refreshTime = AppPreferences.getAutoRefreshTime(this);
        handler.removeCallbacks(refreshRunnable);
        if (refreshTime > 0) {
            handler.postDelayed(refreshRunnable, refreshTime);
        }
    }

    /**
     * Re-arms itself after each run by reading the interval again, so a changed setting applies
     * from the next cycle and a value of 0 ends the chain.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            // The alert check right after the refresh call uses whatever currentWeather holds at
            // that moment, not necessarily the data this refresh will bring.
            WeatherLoader.refreshWeather(BackService.this, AppPreferences.getNeedShowCity(BackService.this));
                if (currentWeather != null) {
                    if (currentWeather.getTitle() != null)
                        handler.sendEmptyMessage(3);
                }

            long refreshTime = AppPreferences.getAutoRefreshTime(BackService.this);
            if (refreshTime > 0) {
                handler.postDelayed(refreshRunnable, refreshTime);
            }

        }
    };
    /**
     * Runs on the one-second Timer thread and decides whether the ball appears. There are three
     * windows, 7–10, 12–14 and 16–18, each keyed on calendar dates from DateUtils.formatDotDate.
     * Hours 11, 15 and the remainder of the day show nothing.
     */
    public void checkPopupSchedule(){
        if (!AppPreferences.isFloatEnable(this)) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        long lastShowFloatTime=AppPreferences.getShowFloatTime(BackService.this);
        long ballClickTime = AppPreferences.getBallClickTime(BackService.this);
        // The morning slot ignores ball clicks. It shows once per day because showFloatBall stamps
        // today's date, after which the date comparison fails on every later tick.
        if (hour>=7&&hour<=10){
            if (!DateUtils.formatDotDate(System.currentTimeMillis()).equals(DateUtils.formatDotDate(lastShowFloatTime))) {
                popupCount++;
                EventLogger.getInstance(BackService.this).sendEvent("桌面悬浮窗", "7点出现");
                AnalyticsEventLogger.getInstance(BackService.this).logEvent("桌面悬浮窗", "7点出现");
                showFloatBall();
            }
        }else {
            // Noon and afternoon slots and the evening reset are skipped once the ball has been
            // tapped today (ballClickTime -1 means never tapped).
            if (ballClickTime==-1||!DateUtils.formatDotDate(ballClickTime).equals(DateUtils.formatDotDate(System.currentTimeMillis()))){
                if (hour>=12&&hour<=14){
                    if (popupCount<=1||!DateUtils.formatDotDate(System.currentTimeMillis()).equals(DateUtils.formatDotDate(lastShowFloatTime))){
                        // Skipping the morning slot counts as if it had run. Example: no morning
                        // show, so at noon 0 becomes 2. In the afternoon, 2 ≤ 2 passes and the
                        // count becomes 3. After that 3 > 2, and today's show date blocks further
                        // shows.
                        if (popupCount==0){
                            popupCount+=2;
                        }else {
                            popupCount += 1;
                        }
                        if (!popupShown) {
                            EventLogger.getInstance(BackService.this).sendEvent("桌面悬浮窗", "12点出现");
                            AnalyticsEventLogger.getInstance(BackService.this).logEvent("桌面悬浮窗", "12点出现");
                            showFloatBall();
                        }
                    }
                }else if (hour>=16&&hour<=18){
                    // With a morning show, the count is 1 at noon (passes ≤ 1, becomes 2) and 2 in
                    // the afternoon (passes ≤ 2, becomes 3).
                    if (popupCount<=2||!DateUtils.formatDotDate(System.currentTimeMillis()).equals(DateUtils.formatDotDate(lastShowFloatTime))){
                        if (popupCount==0){
                            popupCount+=3;
                        }else {
                            popupCount += 1;
                        }
                        if (!popupShown) {
                            EventLogger.getInstance(BackService.this).sendEvent("桌面悬浮窗", "16点出现");
                            AnalyticsEventLogger.getInstance(BackService.this).logEvent("桌面悬浮窗", "16点出现");
                            showFloatBall();
                        }
                    }
                }else if (hour>18){
                    // From 19:00 the count returns to 0, so the next morning starts a fresh
                    // sequence.
                    popupCount=0;
                }
            }
        }

    }
    /**
     * Builds a fresh ball view, spring and layout params. The window attach is handed to the
     * main-looper handler through message 6 instead of being done here.
     */
    private void showFloatBall() {
        popupShown=true;
        // Stamping the show time first is what stops checkPopupSchedule from showing the ball
        // again in the same slot on the next one-second tick.
        AppPreferences.setShowFloatTime(BackService.this,System.currentTimeMillis());
        EventLogger.getInstance(BackService.this).sendEvent("桌面悬浮窗", "出现");
        AnalyticsEventLogger.getInstance(BackService.this).logEvent("桌面悬浮窗", "出现");
        floatSpring=springSystem.createSpring().setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(100f,5f));
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        floatView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.float_ball_layout, null);
        floatIconView = (ImageView) floatView.findViewById(R.id.float_icon);
        floatTempView = (TextView) floatView.findViewById(R.id.float_temp);
        // Initial content comes from day 0 of the stored forecast and needs at least two days. It
        // shows day 0's minimum temperature; message 4 later replaces it with the current
        // temperature.
        List<WeatherNewDay> dailyWeather = ForecastStore.findDays(BackService.this,AppPreferences.getNeedShowCity(BackService.this));
        if (dailyWeather!=null&&dailyWeather.size()>=2){
            String iconString=dailyWeather.get(0).getIcon().replace("-", "_");
            int resId=getResources().getIdentifier("no_" + iconString, "drawable", getPackageName());
            if (resId<=0){
                resId= R.drawable.no_clear_day;
            }
            floatIconView.setImageResource(resId);
            floatTempView.setText(DisplayUtils.formatTemperature((int) dailyWeather.get(0).getTemperatureMin(), BackService.this, 14, 13));
        }
        // The ball is a 55 dp square; at density 3.0 that is 165 px on each side.
        int floatSize= (int) (getResources().getDisplayMetrics().density*55);
        // Not focusable, so key input keeps going to whatever app is underneath while the ball
        // floats over it.
        floatLayoutParams = new WindowManager.LayoutParams(floatSize, floatSize, WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.TRANSLUCENT);
        floatLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Starts at the right edge, vertically centred. On a 1080×1920 screen with a 165 px ball,
        // that gives x = 915 and y = 960 - 82 = 878.
        floatLayoutParams.x = screenWidth - floatLayoutParams.width;
        floatLayoutParams.y = screenHeight / 2 - floatLayoutParams.height / 2;
        floatSpring.addListener(springListener);
        handler.sendEmptyMessage(6);
        // Distance the pointer must travel before the gesture counts as a drag; shorter movements
        // are treated as a tap on ACTION_UP.
        final int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Pressing drives the spring to 1, shrinking the ball to 0.8 scale. Deltas are
                    // reset so a tap right after a drag is not mistaken for another drag.
                    case MotionEvent.ACTION_DOWN:
                        floatSpring.setEndValue(1d);
                        touchDownX = (int) event.getRawX();
                        touchDownY = (int) event.getRawY();
                        startX = floatLayoutParams.x;
                        startY = floatLayoutParams.y;
                        deltaX=0;
                        deltaY=0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The ball follows the finger from its position at touch-down. Only the
                        // right and bottom edges are clamped. Example: startX 915 with a +200 move
                        // gives 1115, clamped back to 915.
                        touchMoveX = (int) event.getRawX();
                        touchMoveY = (int) event.getRawY();
                        deltaX = touchMoveX - touchDownX;
                        deltaY = touchMoveY - touchDownY;
                        floatLayoutParams.x = startX + deltaX;
                        floatLayoutParams.y = startY + deltaY;
                        if (floatLayoutParams.x > screenWidth - floatLayoutParams.width) {
                            floatLayoutParams.x = screenWidth - floatLayoutParams.width;
                        }
                        if (floatLayoutParams.y > screenHeight - floatLayoutParams.height) {
                            floatLayoutParams.y = screenHeight - floatLayoutParams.height;
                        }
                        updateFloatLayout();
                        break;
                    // Releasing sends the spring back to 0, restoring full scale.
                    case MotionEvent.ACTION_UP:
                        floatSpring.setEndValue(0d);
                        // A move beyond the slop on either axis counts as a drag, and the ball
                        // slides to the nearer side; otherwise the touch is a tap.
                        if (Math.abs(deltaX)>touchSlop||Math.abs(deltaY)>touchSlop){
                            snapToEdge(event.getRawX());
                        }else {
                            EventLogger.getInstance(BackService.this).sendEvent("桌面悬浮窗", "点击");
                            AnalyticsEventLogger.getInstance(BackService.this).logEvent("桌面悬浮窗", "点击");
                            // The recorded click date suppresses the noon and afternoon slots for
                            // the rest of today in checkPopupSchedule.
                            AppPreferences.setBallClickTime(BackService.this,System.currentTimeMillis());
                            Intent intent=new Intent(BackService.this,MainAppActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            try {
                                windowManager.removeView(floatView);
                            }catch (IllegalArgumentException e){

                            }
                        }
                        break;
                }
                return false;
            }
        });
    }


    /**
     * Exceptions are printed and swallowed, so animator frames or moves that arrive after the ball
     * was removed do not crash the service.
     */
    private void updateFloatLayout() {
        try {
            windowManager.updateViewLayout(floatView, floatLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the ball's centre with the screen's centre. With a 1080 px screen and a 165 px
     * ball, x = 400 gives a centre of 482 and slides left, while x = 500 gives 582 and slides
     * right.
     */
    private void snapToEdge(float rawX) {
        if (floatLayoutParams.x+floatLayoutParams.width/2>=screenWidth/2){
            animateToRight(rawX);
        }else {
            animateToLeft(rawX);
        }
    }

    /**
     * The animation starts from the finger's raw x rather than the ball's own x, and ends at the
     * right edge. Duration: with rawX 700, width 1080 and ball 165, it is 700*200/(540-82) = 305
     * ms. A non-positive result, such as rawX 0, uses 1000 ms.
     */
    private void animateToRight(float rawX) {
        ValueAnimator va = ValueAnimator.ofFloat(rawX, screenWidth - floatLayoutParams.width);
        if ((int)(rawX * 200/(screenWidth/2-floatLayoutParams.width/2))>0){
            va.setDuration((int)(rawX*200/(screenWidth/2-floatLayoutParams.width/2)));
        }else {
            va.setDuration(1000);
        }
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                floatLayoutParams.x = (int)value.floatValue();
                updateFloatLayout();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        va.start();
    }

    /**
     * Slides to x = 0 using a factor of 350 instead of 200. Example: rawX 300 on a 1080 px screen
     * with a 165 px ball gives 300*350/458 = 229 ms.
     */
    private void animateToLeft(float rawX) {
        ValueAnimator va = ValueAnimator.ofFloat(rawX, 0);
        if ((int)(rawX * 350/(screenWidth/2-floatLayoutParams.width/2))>0){
            va.setDuration((int)(rawX*350/(screenWidth/2-floatLayoutParams.width/2)));
        }else {
            va.setDuration(1000);
        }
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                floatLayoutParams.x = (int) value.floatValue();
                updateFloatLayout();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        va.start();
    }

    /**
     * Preferences are reloaded on every start. An intent with "auto_refresh_time" only
     * (re)schedules refreshes when its value is true. The daily alarm's "show_notification" intent
     * matches neither branch. Any other start, including the null intent after a sticky restart,
     * restarts both timers and re-arms the alarm.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("BackService.onStartCommand");
        lockScreenPrefs = getSharedPreferences("lock_screen_bg", Context.MODE_PRIVATE);
        if (intent != null && intent.getExtras() != null && intent.hasExtra("auto_refresh_time")) {
            boolean isOpen = intent.getBooleanExtra("auto_refresh_time", false);
            if (isOpen) {
                scheduleWeatherRefresh();
            }
        } else if (intent == null || intent.getExtras() == null || !intent.hasExtra("show_notification")) {
            // Cancelling before scheduling nulls alarmIntent, so scheduleDailyAlarm always builds
            // a fresh PendingIntent here.
            startWidgetUpdates();
            startHourlyWidgetTimer();
            cancelAlarm();
            scheduleDailyAlarm();
        }
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent, which lands in the timer branch above.
        return START_STICKY;
    }

    /**
     * The first run comes one second after start, then every hour. Work runs on the Timer's own
     * thread, not the main looper.
     */
    private void startHourlyWidgetTimer() {
        System.out.println("BackService.startWidgetTimerHour");
        stopHourlyWidgetTimer();
        hourlyWidgetTimer = new Timer();
        hourlyWidgetTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateWidgetWeatherMessage();
            }
        }, 1000, 60 * 60 * 1000);
    }



    /**
     * Opens the daily reminder at most once per calendar day, stamped by updateRemindShowTime
     * before the activity starts.
     */
    private void checkRemind() {
        long currentTime = System.currentTimeMillis();
        if (!AppPreferences.isRemindCheckbox(this)) {
            return;
        }
        if (AppPreferences.getRemindShowTime(this).equals(DateUtils.formatDotDate(currentTime))) {
            return;
        }
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Fires only inside the configured hour. With a reminder at 8:30, the first tick between
        // 8:30 and 8:59 fires it; if no tick runs during that hour, the day is skipped.
        if (hour == AppPreferences.getRemindHour(this) && minute >= AppPreferences.getRemindMinute(this)) {
            int cityId = AppPreferences.getNeedShowCity(this);
            // Without cached current weather for the city, the reminder waits for a later tick
            // instead of being marked shown.
            if (ForecastStore.findCurrently(this, cityId) == null) {
                return;
            }
            AppPreferences.updateRemindShowTime(this);
            ArrayList<WeatherNewDay> data = WeatherLoader.getInstance().getDailyWeather(this, cityId);
            ForecastStore.saveDays(this, data);
            // The fresh daily list is saved to ForecastStore and also published in the static
            // WeatherLoader.dailyWeather before RemindActivity starts.
            WeatherLoader.dailyWeather=data;
            Intent intent = new Intent(this, RemindActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }


    /**
     * The one-second heartbeat: reminder check, ball schedule, then clock/date text and click
     * targets for all three widget sizes. It starts with no delay and runs on the Timer thread.
     */
    private void startWidgetUpdates() {
        stopWidgetUpdates();
        widgetRefreshTimer = new Timer();

        widgetRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                checkRemind();
                checkPopupSchedule();
                onWidgetTick();
                String truncatedTimeLabel = DateUtils.formatTime(currentTime);
                String truncatedDateLabel = DateUtils.formatMonthDay(currentTime);
                appWidgetManager = AppWidgetManager.getInstance(BackService.this);
                RemoteViews views_normal = new RemoteViews(BackService.this.getPackageName(),
                        R.layout.weather_normal_widget);
                RemoteViews views_small = new RemoteViews(BackService.this.getPackageName(),
                        R.layout.weather_small_widget);
                RemoteViews views_big = new RemoteViews(BackService.this.getPackageName(),
                        R.layout.weather_big_widget);
                // The big widget shows both time and date; the normal widget shows only the date,
                // and the small one shows neither.
                views_normal.setTextViewText(R.id.tv_date, truncatedDateLabel);
                views_big.setTextViewText(R.id.tv_time, truncatedTimeLabel);
                views_big.setTextViewText(R.id.tv_date, truncatedDateLabel);
                Intent intent = new Intent(BackService.this, MainAppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tapping any widget body opens MainAppActivity in a new task.
                PendingIntent pendingIntent = PendingIntent.getActivity(BackService.this,
                        1, intent, 0);
                views_normal.setOnClickPendingIntent(R.id.rl_layout, pendingIntent);
                views_small.setOnClickPendingIntent(R.id.rl_layout, pendingIntent);
                views_big.setOnClickPendingIntent(R.id.rl_layout, pendingIntent);
                // Rebuilt each second with FLAG_CANCEL_CURRENT. Because updateWidgetWeatherMessage
                // replaces whole widget views, this tick is what restores the click targets within
                // a second.
                Intent refreshIntent = new Intent("click_refresh_9");
                PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(BackService.this, 1, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                views_normal.setOnClickPendingIntent(R.id.iv_refresh,refreshPendingIntent);
                views_small.setOnClickPendingIntent(R.id.iv_refresh,refreshPendingIntent);
                views_big.setOnClickPendingIntent(R.id.iv_refresh,refreshPendingIntent);
                ComponentName normalWidget = new ComponentName(BackService.this, WeatherNormalWidget.class);
                ComponentName smallWidget = new ComponentName(BackService.this, WeatherSmallWidget.class);
                ComponentName bigWidget = new ComponentName(BackService.this, WeatherBigWidget.class);

                // Partial updates merge into what the hosts already show, so weather content from
                // updateWidgetWeatherMessage is kept. Any failure is printed and the next tick
                // tries again.
                try {
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(normalWidget), views_normal);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(smallWidget), views_small);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(bigWidget), views_big);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 0, 1*1000);

    }

    private void onWidgetTick() {
    }


    /**
     * Nulling the field after cancel lets startWidgetUpdates be called again safely.
     */
    private void stopWidgetUpdates() {
        if (widgetRefreshTimer != null) {
            widgetRefreshTimer.cancel();
            widgetRefreshTimer = null;
        }
    }


    /**
     * Same cancel-then-null pattern as stopWidgetUpdates, for the hourly timer.
     */
    private void stopHourlyWidgetTimer() {
        if (hourlyWidgetTimer != null) {
            hourlyWidgetTimer.cancel();
            hourlyWidgetTimer = null;
        }
    }

    /**
     * Removes the refresh chain, both timers, the alarm and the receiver before starting the
     * service again. Unregistering first keeps the new instance's receiver from being registered
     * alongside a live old one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("BackService.onDestroy");
        handler.removeCallbacks(refreshRunnable);
        stopWidgetUpdates();
        stopHourlyWidgetTimer();
        cancelAlarm();
        unregisterReceiver(screenReceiver);

        Intent restartIntent = new Intent(this, BackService.class);
        startService(restartIntent);
    }


    /**
     * Request code 1 with FLAG_UPDATE_CURRENT. The "show_notification" extra makes onStartCommand
     * skip the timer branch when the alarm fires.
     */
    public void createAlarmIntent() {
        Intent intent = new Intent(this, BackService.class);
        intent.putExtra("show_notification", true);
        alarmIntent = PendingIntent.getService(this, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Arms a repeating RTC_WAKEUP alarm that starts this service every day, aligned to the start
     * of a day.
     */
    public void scheduleDailyAlarm() {

        // Both fields are set only after an earlier call, so the first call has nothing to cancel.
        if (alarmIntent != null && alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
        if (alarmIntent == null) {
            createAlarmIntent();
        }
        // Today's start always lies in the past, so the check below moves the first trigger to the
        // next midnight.
        long startOfDay = DateUtils.toDayStartMillis(System.currentTimeMillis());
        // Moves to the next midnight. For example, a start of day at 00:00 when it is now 15:00
        // becomes tomorrow 00:00, that is, one day later.
        if (startOfDay < System.currentTimeMillis()) {
            startOfDay += AlarmManager.INTERVAL_DAY;
        }
        // The manager is fetched after the cancel check above, so that check depends on a previous
        // call having stored it.
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        System.out.println("time------->" + DateUtils.formatMonthDayTime(startOfDay));
        // Repeats every INTERVAL_DAY after the first trigger and wakes the device when it fires.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                startOfDay, AlarmManager.INTERVAL_DAY, alarmIntent);
    }


    /**
     * Fully rebuilds all three widget sizes from the loader's current weather and daily forecast.
     * Because this uses updateAppWidget, it replaces each widget's whole view, and fields left
     * unset fall back to their layout defaults.
     */
    private void updateWidgetWeatherMessage() {

        System.out.println("BackService.updateWidgetWeatherMessage");
        int[] forecastTextIds = {R.id.tv_day_1, R.id.tv_day_2, R.id.tv_day_3, R.id.tv_day_4, R.id.tv_day_5,};
        int[] forecastTempIds = {R.id.tv_day_temp_min_max_1,
                R.id.tv_day_temp_min_max_2, R.id.tv_day_temp_min_max_3,R.id.tv_day_temp_min_max_4,R.id.tv_day_temp_min_max_5};
        int[] forecastIconIds = {R.id.iv_day_icon_1, R.id.iv_day_icon_2, R.id.iv_day_icon_3,R.id.iv_day_icon_4,R.id.iv_day_icon_5};

        String cityOrProvince = "";
        String cityName = "";
        String temp_text_str = "";
        String weather_type = "";
        Bitmap bitmap = null;
        String temperature = "", temperature_min = "";
        // Both lookups use the same selected city, so the header and the forecast rows describe
        // one place.
        WeatherNewCurrently currentWeather = WeatherLoader.getInstance().getCurrentWeather(BackService.this, AppPreferences.getNeedShowCity(BackService.this));
        List<WeatherNewDay> dailyWeather = WeatherLoader.getInstance().getDailyWeather(BackService.this, AppPreferences.getNeedShowCity(BackService.this));

        if (currentWeather != null) {
            // Only non-null results replace the field, so a failed lookup keeps the last known
            // snapshot for the handler.
            this.currentWeather = currentWeather;
            cityName = this.currentWeather.getCityName();
            weather_type = this.currentWeather.getSummary();
            // get weather type bitmap
            bitmap = getIconBitmap(this.currentWeather.getIcon());
            // temperature
            if (!AppPreferences.isTemMode(this)) {
                // The loader's temperatures are treated as Fahrenheit: Celsius mode converts with
                // DisplayUtils.toCelsius, while Fahrenheit mode prints the raw truncated value.
                temp_text_str = DisplayUtils.toCelsius((int) this.currentWeather.getTemperature()) + "℃";
            } else {
                temp_text_str = (int) this.currentWeather.getTemperature() + "℉";
            }
            String windspeed = "";
            windspeed =  this.currentWeather.getWindSpeed() + "m/s";
            String humidity = "";
            humidity =this.currentWeather.getHumidity()+ "%";
            String suntime = "";
            suntime =  DateUtils.formatTime(this.currentWeather.getSunriseTime() * 1000) + "/" + DateUtils.formatTime(this.currentWeather.getSunsetTime() * 1000);
        }

        appWidgetManager = AppWidgetManager.getInstance(BackService.this);
        RemoteViews views_normal = new RemoteViews(BackService.this.getPackageName(),
                R.layout.weather_normal_widget);
        RemoteViews views_small = new RemoteViews(BackService.this.getPackageName(),
                R.layout.weather_small_widget);
        RemoteViews views_big = new RemoteViews(BackService.this.getPackageName(),
                R.layout.weather_big_widget);
        String temp_icon_str;
        // The unit label on the small and big widgets follows the same mode flag as the
        // temperature text.
        if (AppPreferences.isTemMode(this)) {
            temp_icon_str = getString(R.string.tem_fahrenheit_icon);
        } else {
            temp_icon_str = getString(R.string.tem_celsius_icon);
        }
        views_small.setTextViewText(R.id.tv_temp_icon, temp_icon_str);
        views_big.setTextViewText(R.id.tv_temp_icon, temp_icon_str);

        views_big.setTextViewText(R.id.tv_week, DateUtils.getCurrentWeekday());
        boolean isFahrenheit = AppPreferences.isTemMode(this);
        int tempMax = 0, tempMin = 0;
        // Forecast rows are filled only when at least five days exist, and only the first five
        // days are used. With fewer days, the rows keep their layout defaults after this full
        // update.
        if (dailyWeather != null&&dailyWeather.size()>=5) {
            for (int i=0;i<dailyWeather.size();i++) {
                if (i > 4) {
                    break;
                }
                WeatherNewDay weatherDailyItem = dailyWeather.get(i);
                if (weatherDailyItem != null) {
                    tempMax = (int) weatherDailyItem.getTemperatureMax();
                    tempMin = (int) weatherDailyItem.getTemperatureMin();
                    if (!isFahrenheit) {
                        tempMax = DisplayUtils.toCelsius((int) weatherDailyItem.getTemperatureMax());
                        tempMin = DisplayUtils.toCelsius((int) weatherDailyItem.getTemperatureMin());
                    }
                    String weekString = DateUtils.getWeekdayName(weatherDailyItem.getTime(), this, false);

                    // get weather type bitmap
                    Bitmap weatherTypeBitmap = getIconBitmap(weatherDailyItem.getIcon());
                    views_big.setTextViewText(forecastTextIds[i], weekString);
                    // Each row reads as minimum~maximum plus the unit, for example "12~20℃", in
                    // the chosen unit.
                    views_big.setTextViewText(forecastTempIds[i], "" + tempMin + "~" + tempMax + (AppPreferences.isTemMode(this) ? getString(R.string.tem_fahrenheit_icon) : getString(R.string.tem_celsius_icon)));
                    if (weatherTypeBitmap != null) {
                        views_big.setImageViewBitmap(forecastIconIds[i], weatherTypeBitmap);
                    }
                }
            }
            temperature = "" + dailyWeather.get(0).getTemperatureMax();
            temperature_min = "" + dailyWeather.get(0).getTemperatureMin();
        }

        if (!TextUtils.isEmpty(temperature)) {
        }
        if (!TextUtils.isEmpty(temperature_min)) {
        }


        // Empty values leave the corresponding views at their layout defaults instead of writing
        // blank text over them.
        if (!TextUtils.isEmpty(cityName)) {
            views_normal.setTextViewText(R.id.tv_city, cityName);
            views_big.setTextViewText(R.id.tv_city, cityName);
            views_big.setTextViewText(R.id.city, cityName);
        }
        if (!TextUtils.isEmpty(cityOrProvince)) {
            views_normal.setTextViewText(R.id.tv_country, cityOrProvince);
        }
        if (!TextUtils.isEmpty(weather_type)) {
            views_normal.setTextViewText(R.id.tv_descript, weather_type);
            views_big.setTextViewText(R.id.tv_descript, weather_type);
        }
        if (bitmap != null) {
            views_normal.setImageViewBitmap(R.id.iv_icon, bitmap);
            views_small.setImageViewBitmap(R.id.iv_icon, bitmap);
            views_big.setImageViewBitmap(R.id.iv_icon, bitmap);
        }

        if (!TextUtils.isEmpty(temp_text_str)) {
            views_normal.setTextViewText(R.id.tv_temp, temp_text_str);
            views_small.setTextViewText(R.id.tv_temp, temp_text_str);
            views_big.setTextViewText(R.id.tv_temp, temp_text_str);
        }

        ComponentName normalWidget = new ComponentName(BackService.this,
                WeatherNormalWidget.class);
        ComponentName smallWidget = new ComponentName(BackService.this,
                WeatherSmallWidget.class);

        ComponentName bigWidget = new ComponentName(BackService.this,
                WeatherBigWidget.class);
        // A failing host update is ignored, and the next weather event or hourly tick redraws the
        // widgets.
        try {
            appWidgetManager.updateAppWidget(normalWidget, views_normal);
            appWidgetManager.updateAppWidget(bigWidget, views_big);
            appWidgetManager.updateAppWidget(smallWidget, views_small);
        } catch (RuntimeException e) {

        }
    }

    /**
     * Both fields are nulled even when nothing was armed, so the next scheduleDailyAlarm creates
     * its intent and manager afresh.
     */
    public void cancelAlarm() {
        if (alarmManager != null && alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
        alarmManager = null;
        alarmIntent = null;
    }

    /**
     * Maps an icon key to its decoded bitmap. Null, empty or unrecognised keys, such as "hail",
     * all return the clear-day bitmap, so callers always get a bitmap once initSkinBitmaps has
     * run.
     */
    private Bitmap getIconBitmap(String weatherType) {
        Bitmap weatherTypeBitmap = clearDayBitmap;
        if (weatherType != null && weatherType.length() != 0) {
            if (weatherType.equals("clear-day")) {
                weatherTypeBitmap = clearDayBitmap;
            } else if (weatherType.equals("clear-night")) {
                weatherTypeBitmap = clearNightBitmap;
            } else if (weatherType.equals("rain")) {
                weatherTypeBitmap = rainBitmap;
            } else if (weatherType.equals("snow")) {
                weatherTypeBitmap = snowBitmap;
            } else if (weatherType.equals("sleet")) {
                weatherTypeBitmap = sleetBitmap;
            } else if (weatherType.equals("wind")) {
                weatherTypeBitmap = windBitmap;
            } else if (weatherType.equals("fog")) {
                weatherTypeBitmap = fogBitmap;
            } else if (weatherType.equals("cloudy")) {
                weatherTypeBitmap = cloudyBitmap;
            } else if (weatherType.equals("partly-cloudy-day")) {
                weatherTypeBitmap = partlyCloudyDayBitmap;
            } else if (weatherType.equals("partly-cloudy-night")) {
                weatherTypeBitmap = partlyCloudyNightBitmap;
            }
        }
        return weatherTypeBitmap;
    }

    /**
     * One spring system per service instance; each showFloatBall creates its spring from it and
     * attaches the shared springListener.
     */
    private final BaseSpringSystem springSystem = SpringSystem.create();
    private final BackService.SpringScaleListener springListener = new BackService.SpringScaleListener();

    class SpringScaleListener extends SimpleSpringListener {

        private SpringScaleListener() {
        }

        @Override
        public void onSpringUpdate(Spring spring) {
            // Maps the spring's 0..1 value onto a scale of 1..0.8: rest gives full size, fully
            // pressed gives 0.8, and 0.5 gives 0.9.
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0.8);
            // Exceptions, such as floatView being null, are printed and ignored so spring updates
            // cannot crash the service.
            try {
                floatView.setScaleX(mappedValue);
                floatView.setScaleY(mappedValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
