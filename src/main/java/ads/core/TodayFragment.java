/*
 * Shows one location's current weather, hourly and daily temperature charts, two native ad slots
 * and a full-screen news-ad panel that opens with a circular reveal. loadWeatherData reads
 * current, daily and hourly data for dataIndex from the WeatherLoader singleton, fills the views,
 * then rebuilds the ad slots. A refresh starts from a swipe, or from the first-enter check in
 * onCreateView, and ends through broadcasts that weatherReceiver handles; only the fragment whose
 * dataIndex matches the loader's city id reacts to success or failure. Five seconds after the view
 * is created, handler message 1 runs the lock-screen notice logic and then clears the first-open
 * flag. adCenter is measured two seconds after a child fragment attaches and is the centre of both
 * reveal animations.
 */
package ads.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.weather.weatherproject.MyApplication;
import com.brivanix.weather.weatherproject.activity.DataExpandActivity;
import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.brivanix.weather.weatherproject.circularreveal.widget.RevealFrameLayout;
import com.brivanix.weather.weatherproject.view.RollTextView;
import com.brivanix.weather.weatherproject.view.TempGraphView;
import com.brivanix.weather.weatherproject.view.WindPath;
import com.brivanix.weatherleo.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.FacebookSdk;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * Registers itself as the scroll listener, so every scroll re-checks native ad visibility, and as
 * the single click listener, with onClick telling the views apart by id.
 */
public class TodayFragment extends Fragment implements NestedScrollView.OnScrollChangeListener, View.OnClickListener {
    /**
     * Set from the onAttach overloads and never cleared; getHostContext falls back to the
     * application context while it is null.
     */
    private Context hostContext;
    private final String logTag = getClass().getSimpleName();

    @ViewInject(R.id.scrollview)
    NestedScrollView scrollView;

    @ViewInject(R.id.iv_ad_display_today)
    ImageButton adDisplayButton;

    @ViewInject(R.id.today_weather_icon)
    ImageView todayWeatherIcon;

    @ViewInject(R.id.pb_ad_main)
    ProgressBar adProgressBar;

    @ViewInject(R.id.rl_ad_parent_main)
    RelativeLayout adParentLayout;

    /**
     * Visibility GONE marks the news panel as closed; hideAdDisplay returns early in that state,
     * and a reveal animation is what switches it to VISIBLE.
     */
    @ViewInject(R.id.rfl_ad_main)
    RevealFrameLayout adRevealLayout;

    @ViewInject(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;

    /**
     * Receives the news ad view; a child count of zero means no ad has been placed yet, and the
     * reveal and failure callbacks branch on that.
     */
    @ViewInject(R.id.fl_ad_display_main)
    RelativeLayout adDisplayLayout;

    @ViewInject(R.id.iv_close_ad_display_main)
    ImageView closeAdButton;

    /**
     * Shown only when the current data carries a title; clicking it opens the uri of
     * currentlyData.
     */
    @ViewInject(R.id.tv_alert_content)
    RollTextView alertText;

    @ViewInject(R.id.tv_sunrise_content)
    TextView sunriseText;

    @ViewInject(R.id.time)
    TextView timeText;

    @ViewInject(R.id.tv_sunset_content)
    TextView sunsetText;

    @ViewInject(R.id.visibility_text)
    TextView visibilityText;

    @ViewInject(R.id.wind_speed2)
    TextView windSpeedText;

    @ViewInject(R.id.humidity_text)
    TextView humidityText;

    @ViewInject(R.id.pressure_text)
    TextView pressureText;

    @ViewInject(R.id.today_weather_temp)
    TextView todayTempText;

    @ViewInject(R.id.today_weather_humidity)
    TextView todayHumidityText;

    @ViewInject(R.id.today_weather_feelslike)
    TextView feelsLikeText;

    @ViewInject(R.id.hourChartView)
    TempGraphView hourChartView;

    @ViewInject(R.id.dayChartView)
    TempGraphView dayChartView;

    @ViewInject(R.id.today_weather_states)
    TextView weatherStatesText;

    @ViewInject(R.id.windPath)
    WindPath windPathView;

    @ViewInject(R.id.hour_more)
    private Button hourMoreButton;

    @ViewInject(R.id.feature_more)
    private Button featureMoreButton;

    @ViewInject(R.id.refresh_time)
    TextView refreshTimeText;

    @ViewInject(R.id.data_source)
    TextView dataSourceText;

    /**
     * Last value read by loadWeatherData; it can be null, in which case showCurrentWeather leaves
     * the views unchanged.
     */
    private WeatherNewCurrently currentlyData;
    private View rootView;
    private String title;
    private String lastKey;
    /**
     * Location index taken from the "data" argument (default -1); the receiver compares it with
     * the loader's city id to decide whether a broadcast is meant for this fragment.
     */
    private int dataIndex;

    private float offsetRatio = 0;
    private IntentFilter actionFilter = null;
    private ArrayList<WeatherNewDay> dayList;
    private ArrayList<WeatherNewHour> hourList;
    /**
     * Time of the last refresh toast, shared by the success, failure and cancel messages so they
     * throttle each other.
     */
    private long lastToastTime = 0;

    private boolean adVisible;

    /**
     * Factory that packs the index under "data" and the title under "title"; onCreate reads these
     * back, so a fragment built any other way has no arguments to read. Example: newInstance(2,
     * "Home") gives dataIndex 2 until a later loadWeatherData call changes it.
     */
    public static TodayFragment newInstance(int index, String title) {
        Bundle args = new Bundle();
        args.putInt("data", index);
        args.putString("title", title);
        TodayFragment f = new TodayFragment();
        f.setArguments(args);
        Log.e("TodayFragment is lock"," b = "+ AppPreferences.isScreenLock(FacebookSdk.getApplicationContext()));
        return f;
    }

    /**
     * Returns the attached context, or the application context before attachment, so callers never
     * receive null from here.
     */
    private Context getHostContext() {
        return hostContext == null ? MyApplication.appContext : hostContext;
    }

    /**
     * On first open, a device without lock-screen support has the setting switched on directly,
     * with no dialog. A supported device that has not enabled it gets the dialog. On later opens
     * the dialog is considered only if the device supports it or the setting is already on, and it
     * is skipped once the setting is on. So an unsupported device with the setting off sees
     * nothing.
     */
    private void showLockScreenNoticeIfNeeded() {
        if (AppPreferences.isFirstOpenApp(getHostContext())) {
            if (!DisplayUtils.isLockScreenSupported(getHostContext())) {
                AnalyticsEventLogger.getInstance(getHostContext()).logEvent("锁屏", "直接设置锁屏");
                AppPreferences.setScreenLock(getHostContext(), true);
            } else if (!AppPreferences.isScreenLock(getHostContext())) {
                long lastDialogTime = AppPreferences.getDialogShowTime(getHostContext());
                // Comparing the formatted dates limits the dialog to once per calendar day.
                // Example: dismissed yesterday at 23:00, the strings differ and it shows;
                // dismissed earlier today, they match and it is skipped.
                if (!DateUtils.formatDotDate(System.currentTimeMillis()).equals(
                        DateUtils.formatDotDate(lastDialogTime))) {
                    EventLogger.getInstance(getHostContext()).logEvent("锁屏通知窗口", "显示");
                    AnalyticsEventLogger.getInstance(getHostContext()).logEvent("锁屏通知窗口", "显示");
                    showLockScreenDialog();
                }
            }
        } else if (DisplayUtils.isLockScreenSupported(getHostContext()) || AppPreferences.isScreenLock(getHostContext())) {
            if (!AppPreferences.isScreenLock(getHostContext())) {
                long lastDialogTime = AppPreferences.getDialogShowTime(getHostContext());
                if (!DateUtils.formatDotDate(System.currentTimeMillis()).equals(
                        DateUtils.formatDotDate(lastDialogTime))) {
                    EventLogger.getInstance(getHostContext()).logEvent("锁屏通知窗口", "显示");
                    AnalyticsEventLogger.getInstance(getHostContext()).logEvent("锁屏通知窗口", "显示");
                    showLockScreenDialog();
                }
            }
        }

    }

    /**
     * The dialog cannot be cancelled, so the user must press one of its two buttons; each button
     * writes the preference that stops the dialog from showing again.
     */
    private void showLockScreenDialog() {
        final Dialog dialog = new Dialog(getHostContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog);
        dialog.setContentView(R.layout.screen_apply);
        dialog.setCancelable(false);
        // Storing the dismiss time feeds the daily date comparison in
        // showLockScreenNoticeIfNeeded, which hides the dialog until the date changes.
        dialog.findViewById(R.id.tv_dislike).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPreferences.setDialogShowTime(getHostContext(), System.currentTimeMillis());
                        EventLogger.getInstance(getHostContext()).logEvent("锁屏通知窗口", "关闭");
                        AnalyticsEventLogger.getInstance(getHostContext()).logEvent("锁屏通知窗口", "关闭");
                        dialog.dismiss();
                    }
                });
        // Accepting turns on the lock-screen setting; both branches of the notice check need it
        // off, so the dialog never returns after this.
        dialog.findViewById(R.id.tv_like).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.getInstance(getHostContext()).logEvent("锁屏通知窗口", "点击应用");
                        AnalyticsEventLogger.getInstance(getHostContext()).logEvent("锁屏通知窗口", "点击应用");
                        AppPreferences.setScreenLock(getHostContext(), true);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Shows at most one toast every 10 seconds. Example: a toast at t=0 blocks a broadcast at t=4
     * s, and one at t=11 s shows because 11000 > 10000.
     */
    private void showRefreshToast(int msg) {
        if (System.currentTimeMillis() - lastToastTime > 10 * 1000) {
            lastToastTime = System.currentTimeMillis();
            Toast.makeText(getHostContext(), getString(msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-checks ad visibility in case the slot is already on screen when the user returns, and
     * sets the clock at once instead of waiting for the next minute tick.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkNativeAdVisibility();
        timeText.setText(DateUtils.formatWeekDateTime());
    }

    /**
     * Both overloads store the host; the Activity overload does so only below API 23, which leaves
     * the Context overload as the setter on newer platforms.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.setHostContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.setHostContext(activity);
        }
    }

    protected void setHostContext(Context context) {
        this.hostContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * getArguments must be non-null, so the fragment has to be created through newInstance. The
     * receiver registered here lives until onDestroy unregisters it, so it also gets broadcasts
     * while the view is gone.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        dataIndex = args.getInt("data", -1);
        title = args.getString("title");

        // The minute tick keeps the clock current; the three custom actions report refresh
        // failure, cancel and success.
        actionFilter = new IntentFilter();
        actionFilter.addAction(Intent.ACTION_TIME_TICK);
        actionFilter.addAction("weather_fail_action");
        actionFilter.addAction("weather_cancel_action");
        actionFilter.addAction("weather_refresh_action");
        getHostContext().registerReceiver(weatherReceiver, actionFilter);
    }

    private String weatherIcon;

    public String getWeatherIcon() {
        return weatherIcon;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are injected before anything below touches them; setupListeners and
        // loadWeatherData both depend on this.
        rootView = inflater.inflate(R.layout.today_layout, container, false);
        ViewUtils.inject(this, rootView);
        // Any pending message 1 is removed before queuing a new one 5 s later, so recreating the
        // view does not stack several lock-screen checks.
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5000);
        }
        Log.e("------", "" + AppPreferences.getAutoRefreshTime(getHostContext()));
        Log.e("------", "" + AppPreferences.isFirstOpenApp(getHostContext()));
        // Auto-refresh fires only when the auto-refresh time is 0, this is not the first open, the
        // first-enter flag is set and the last refresh is more than 600000 ms old. Example: a
        // refresh 12 minutes ago is 720000 ms and qualifies. Clearing the flag first keeps this to
        // one run.
        if(AppPreferences.getAutoRefreshTime(getHostContext()) == 0 && !AppPreferences.isFirstOpenApp(getHostContext()) && System.currentTimeMillis()-AppPreferences.getRefreshTime(getHostContext())>10*60*1000&&AppPreferences.isFirstEnter(getHostContext())){
            AppPreferences.setFirstEnter(getHostContext(),false);
            if (this.isAdded()) {
                ((MainAppActivity)hostContext).showLoading();
                WeatherLoader.refreshWeather(getHostContext(),dataIndex);
                lastKey = AppPreferences.getNewsDetails(getHostContext());
                onDataRefreshed();
            }
        }
        setupListeners();
        loadWeatherData(dataIndex);
        MainAppActivity activity = (MainAppActivity) getHostContext();
        if (activity != null) {
            activity.refreshStatusBar();
        }
        // The lower bound for a visible ad is the screen height minus 100 dp. Example: 1920 px at
        // density 3 gives 1920 - 300 = 1620 px.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        visibleBottomLimit = displayMetrics.heightPixels - (int) (displayMetrics.density * 100);
        return rootView;
    }

    public void onDataRefreshed() {

    }

    /**
     * For each of the two slots: if the helper has a ready native ad at index 0 or 1, its view
     * fills the slot width and is kept as the slot tag. Otherwise a gallery view is shown without
     * a tag. nativeAdShown is reset so a new first-slot ad can animate once, and the check runs
     * right away in case the slot is already visible.
     */
    public void refreshAdViews() {
        if (rootView != null) {
            FrameLayout adAreaOne = (FrameLayout) rootView.findViewById(R.id.adView);
            if (AdAppHelper.getInstance(getHostContext()).hasAd(0)) {
                View view = AdAppHelper.getInstance(getHostContext()).getNativeView(0);
                if (view != null) {
                    nativeAdShown = false;
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    adAreaOne.removeAllViews();
                    adAreaOne.addView(view, flp);
                    // The tag passes the view to checkNativeAdVisibility, which clears it after
                    // animating once; untagged views never animate.
                    adAreaOne.setTag(view);
                }
                AnalyticsEventLogger.getInstance(getHostContext()).logEvent("广告", "广告准备好", "native广告位1");
            } else {
                AnalyticsEventLogger.getInstance(getHostContext()).logEvent("广告", "广告没有准备好", "native广告位1");
                View view = AdAppHelper.getInstance(getHostContext()).getGalleryView();
                if (view != null) {
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    adAreaOne.removeAllViews();
                    adAreaOne.addView(view, flp);
                }
            }
            FrameLayout adAreaTwo = (FrameLayout) rootView.findViewById(R.id.adViewffff);
            if (AdAppHelper.getInstance(getHostContext()).hasAd(1)) {
                View view = AdAppHelper.getInstance(getHostContext()).getNativeView(1);
                if (view != null) {
                    secondAdShown = true;
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    adAreaTwo.removeAllViews();
                    adAreaTwo.addView(view, flp);
                    adAreaTwo.setTag(view);
                }
                AnalyticsEventLogger.getInstance(getHostContext()).logEvent("广告", "广告准备好", "native广告位2");
            } else {
                AnalyticsEventLogger.getInstance(getHostContext()).logEvent("广告", "广告没有准备好", "native广告位2");
                View view = AdAppHelper.getInstance(getHostContext()).getGalleryView();
                if (view != null) {
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    adAreaTwo.removeAllViews();
                    adAreaTwo.addView(view, flp);
                }
            }
            checkNativeAdVisibility();
        }
    }

    /**
     * Runs on view creation and after every successful refresh broadcast for this location. The
     * title is replaced only when current data exists, and each show method checks isAdded itself,
     * so a detached fragment updates nothing.
     */
    public void loadWeatherData(int dataIndex) {
        this.dataIndex = dataIndex;
        currentlyData = WeatherLoader.getInstance().getCurrentWeather(getHostContext(), dataIndex);
        if (currentlyData != null)
            title = currentlyData.getTitle();
        showCurrentWeather(currentlyData);

        dayList = WeatherLoader.getInstance().getDailyWeather(getHostContext(), dataIndex);
        showDailyForecast(dayList);

        hourList = WeatherLoader.getInstance().getHourlyWeather(getHostContext(), dataIndex);
        showHourlyForecast(hourList);

        refreshAdViews();
    }


    public void showTempRange(int min, int max) {
        if (this.isAdded()) {
            DisplayUtils.formatTemperature(min, getHostContext(), 16, 15);
            DisplayUtils.formatTemperature(max, getHostContext(), 16, 15);
        }
    }

    /**
     * Only the first day's minimum and maximum go to showTempRange; a null or empty list skips
     * that step, but the chart still receives the list as it is.
     */
    public void showDailyForecast(ArrayList<WeatherNewDay> dayDataList) {
        if (this.isAdded()) {
            if (dayDataList != null && dayDataList.size() >= 1) {
                showTempRange((int) dayDataList.get(0).getTemperatureMin(), (int) dayDataList.get(0).getTemperatureMax());
            }
            //set data
            dayChartView.setWeatherDayData(dayDataList);
        }
    }

    private void showHourlyForecast(ArrayList<WeatherNewHour> hourDataList) {
        if (this.isAdded()) {
            hourChartView.setWeatherHourData(hourDataList);
        }
    }

    /**
     * Humidity and wind speed must be numeric strings, since Float.parseFloat throws otherwise;
     * only visibility is checked for null, and it then shows "None".
     */
    private void showCurrentWeather(WeatherNewCurrently currently) {
        if(currently == null){
            return;
        }
        if (this.isAdded()) {
            weatherIcon = currently.getIcon();
            todayTempText.setText(DisplayUtils.formatTemperature((int) currently.getTemperature(), getHostContext(), 90, 60));
            weatherStatesText.setText(currently.getSummary());
            weatherStatesText.setSelected(true);

            // The times are in seconds; multiplying by 1000L makes the product a long, so a value
            // above 2147483 seconds does not overflow int when converted to milliseconds.
            sunriseText.setText(DateUtils.formatTime(currently.getSunriseTime() * 1000L));
            sunsetText.setText(DateUtils.formatTime(currently.getSunsetTime() * 1000L));
            DisplayUtils.formatTemperature((int) currently.getApparentTemperature(), getHostContext(), 16, 15);
            feelsLikeText.setText(DisplayUtils.formatTemperature((int) currently.getApparentTemperature(), getHostContext(), 16, 15));
            // Humidity is a fraction string and the cast truncates the percentage. Example:
            // "0.657" becomes 65.7, then "65%".
            humidityText.setText((int) (Float.parseFloat(currently.getHumidity()) * 100) + "%");
            todayHumidityText.setText((int) (Float.parseFloat(currently.getHumidity()) * 100) + "%");
            pressureText.setText(DisplayUtils.formatPressure(getHostContext(), (float) currently.getPressure(), 16, 15));
            if (currently.getVisibility() != null)
                visibilityText.setText(DisplayUtils.formatDistance(getHostContext(), Float.parseFloat(currently.getVisibility()), 16, 15));
            else
                visibilityText.setText("None");
            // A non-null title marks an active alert, shown as the title followed by the
            // description in the scrolling text.
            if (currently.getTitle() == null) {
                alertText.setVisibility(View.GONE);
            } else {
                EventLogger.getInstance(getHostContext()).logEvent("todayFragment", "滚动alert_出现");
                AnalyticsEventLogger.getInstance(getHostContext()).logEvent("todayFragment", "滚动alert_出现");
                alertText.setText(currently.getTitle() + " " + currently.getDescription());
                alertText.setVisibility(View.VISIBLE);
            }
            todayWeatherIcon.setImageBitmap(DisplayUtils.loadWeatherIcon(getHostContext(), currently.getIcon()));
            windSpeedText.setText(DisplayUtils.formatWindSpeed(getHostContext(), Float.parseFloat(currently.getWindSpeed()), 16, 15));
            // The refresh_time resource is used as a format string, with one slot for the
            // formatted refresh moment.
            refreshTimeText.setText(String.format(getString(R.string.refresh_time), DateUtils.formatMonthDayTime(currently.getRefreshTime())));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // hostContext is never cleared, so the same context that registered the receiver
        // unregisters it here; removing message 1 stops the lock-screen check from running after
        // destruction.
        getHostContext().unregisterReceiver(weatherReceiver);
        handler.removeMessages(1);
    }

    /**
     * Needs the injected views and rootView, so it may only run after inflation.
     */
    private void setupListeners() {
        timeText.setText(DateUtils.formatWeekDateTime());

        refreshLayout.setNestedScrollingEnabled(true);
        refreshLayout.setColorSchemeColors(Color.GREEN);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting the loader's city id to this fragment's index is what lets
                // weatherReceiver accept the resulting broadcasts here and not in fragments for
                // other locations.
                WeatherLoader.getInstance().setRefreshing(true);
                WeatherLoader.getInstance().setCityId(dataIndex);
                WeatherLoader.refreshWeather(getHostContext(), dataIndex);
                TodayFragment.this.onDataRefreshed();
                AdAppHelper.getInstance(getContext()).refreshAds();
            }
        });
        alertText.setOnClickListener(this);
        hourMoreButton.setOnClickListener(this);
        adDisplayButton.setOnClickListener(this);
        closeAdButton.setOnClickListener(this);
        featureMoreButton.setOnClickListener(this);
        scrollView.setOnScrollChangeListener(this);
        hourChartView.setOnClickListener(this);
        dayChartView.setOnClickListener(this);
        dataSourceText.setOnClickListener(this);
        rootView.findViewById(R.id.windLayout).setOnClickListener(this);
        windPathView.start();
    }

    /**
     * Guarded because broadcasts can arrive while the fragment is detached or before the layout
     * exists.
     */
    private void stopRefreshing() {
        if (refreshLayout != null && isAdded()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Failure and success act only when the loader's city id equals dataIndex. Cancel acts in
     * every registered fragment, and success also reloads the data, which rebuilds the ad slots.
     */
    private BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK) && timeText != null) {
                timeText.setText(DateUtils.formatWeekDateTime());
            } else if (intent.getAction().equals("weather_fail_action")) {
                if (dataIndex == WeatherLoader.getInstance().getCityId()) {
                    showRefreshToast(R.string.refresh_fail);
                    stopRefreshing();
                }
            } else if (intent.getAction().equals("weather_cancel_action")) {
                showRefreshToast(R.string.refresh_cancel);
                stopRefreshing();
            } else if (intent.getAction().equals("weather_refresh_action")) {
                if (dataIndex == WeatherLoader.getInstance().getCityId()) {
                    stopRefreshing();
                    showRefreshToast(R.string.refresh_success);
                    loadWeatherData(dataIndex);
                }
            }
        }
    };

    /**
     * Window coordinates of the centre of the ad button, filled in by the delayed runnable in
     * onAttachFragment; until then it stays (0, 0), so a reveal would start at the top-left.
     */
    private int[] adCenter = new int[2];

    /**
     * The DataExpandActivity intent is built before the switch but used only by the chart and wind
     * cases; its "style" extra is 1 for hourly, 2 for daily and 3 for wind, and wind sends no data
     * list.
     */
    @Override
    public void onClick(View v) {
        Intent it = new Intent(getHostContext(), DataExpandActivity.class);
        switch (v.getId()) {
            case R.id.hourChartView:
            case R.id.hour_more:
                EventLogger.getInstance(getHostContext()).logEvent("todayFragment", "hourly_more点击");
                AnalyticsEventLogger.getInstance(getHostContext()).logEvent("todayFragment", "hourly_more点击");
                it.putParcelableArrayListExtra("data", hourChartView.getHourData());
                it.putExtra("style", 1);
                startActivity(it);
                break;
            case R.id.windLayout:
                it.putExtra("style", 3);
                startActivity(it);
                break;
            case R.id.data_source:
                ((MainAppActivity) hostContext).openedExternalLink = true;
                EventLogger.getInstance(getHostContext()).logEvent("todayFragment", "weather_source点击");
                AnalyticsEventLogger.getInstance(getHostContext()).logEvent("todayFragment", "weather_source点击");
                Intent sourceIntent = new Intent();
                sourceIntent.setAction("android.intent.action.VIEW");
                Uri sourceUri = Uri.parse("https://darksky.net/poweredby/");
                sourceIntent.setData(sourceUri);
                startActivity(Intent.createChooser(sourceIntent, "please select a Browser"));
                break;
            case R.id.dayChartView:
            case R.id.feature_more:
                EventLogger.getInstance(getHostContext()).logEvent("todayFragment", "future_more点击");
                AnalyticsEventLogger.getInstance(getHostContext()).logEvent("todayFragment", "future_more点击");
                it.putParcelableArrayListExtra("data", dayChartView.getDayData());
                it.putExtra("style", 2);
                startActivity(it);
                break;
            case R.id.tv_alert_content:
                ((MainAppActivity) hostContext).openedExternalLink = true;
                AnalyticsEventLogger.getInstance(getHostContext()).logEvent("todayFragment", "滚动_alert点击");
                EventLogger.getInstance(getHostContext()).logEvent("todayFragment", "滚动_alert点击");
                // The alert text is visible only when currentlyData had a title, so this uri comes
                // from the most recent load.
                String urlStr = currentlyData.getUri();
                Intent alertIntent = new Intent();
                alertIntent.setAction("android.intent.action.VIEW");
                Uri alertUri = Uri.parse(urlStr);
                alertIntent.setData(alertUri);
                startActivity(Intent.createChooser(alertIntent, "please select a Browser"));
                break;
            case R.id.iv_ad_display_today:
                // Asks the helper for a news ad before the panel opens, so loading overlaps the
                // reveal animation.
                AdAppHelper.getInstance(getHostContext()).showNews();
                AnalyticsEventLogger.getInstance(getHostContext()).logEvent("广告展示器", "打开");
                showAdDisplay();
                break;
            case R.id.iv_close_ad_display_main:
                hideAdDisplay();
                break;
            default:
                break;
        }
    }

    private int visibleBottomLimit = 0;

    /**
     * Every scroll reruns the visibility check; after the first slot has animated, nativeAdShown
     * makes the check a no-op.
     */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (isAdded() && hostContext instanceof MainAppActivity) {
        }
        checkNativeAdVisibility();
    }

    /**
     * Becomes true once the first slot has played its entrance animation and resets only when
     * refreshAdViews places a new native view.
     */
    private boolean nativeAdShown = false;
    private boolean secondAdShown = false;

    /**
     * getGlobalVisibleRect is false while no part of the slot is on screen. The rect must also
     * start below the top edge and end above visibleBottomLimit. Example: with a limit of 1620, a
     * slot spanning 900 to 1400 animates, while one ending at 1700 waits for more scrolling.
     */
    private void checkNativeAdVisibility() {
        final FrameLayout adAreaOne = (FrameLayout) rootView.findViewById(R.id.adView);
        Rect visibleRect = new Rect();
        if (adAreaOne.getGlobalVisibleRect(visibleRect) && !nativeAdShown && visibleRect.top > 0 && visibleRect.bottom < visibleBottomLimit) {
            AnalyticsEventLogger.getInstance(getHostContext()).logEvent("todayFragment", "显示native广告位1");
            final View nativeView = (View) adAreaOne.getTag();
            if (nativeView != null) {
                // Clearing the tag makes the animation run once per placed view, even if
                // nativeAdShown is reset later.
                adAreaOne.setTag(null);
                nativeView.setVisibility(View.INVISIBLE);
                // Width stays fixed while height grows from 0 to full over 300 ms; the pivot
                // defaults to the top-left, so the slot unfolds downward before the view reappears
                // and the flip-in plays.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        nativeView.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FlipInX).duration(300).interpolate(new AccelerateDecelerateInterpolator()).playOn(adAreaOne);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                adAreaOne.startAnimation(scaleAnimation);
                nativeAdShown = true;
            }
        }
    }

    /**
     * The final radius reaches the farthest corner from adCenter. Example: centre (900, 150) in a
     * 1080x1920 parent gives dx = max(900, 180) = 900 and dy = max(150, 1770) = 1770, so the
     * radius is about 1985.7 and the panel grows from 0 over 500 ms.
     */
    public void showAdDisplay() {
        final float finalRadius = (float) Math.hypot(Math.max(adCenter[0], adParentLayout.getWidth() - adCenter[0]), Math.max(adCenter[1], adParentLayout.getHeight() - adCenter[1]));
        Animator revealAnimator = RevealAnimationHelper.createRevealAnimator(adParentLayout, adCenter[0], adCenter[1], 0,
                finalRadius);
        revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        revealAnimator.setDuration(500);
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                adVisible = false;
                // The panel becomes visible with a spinner as the reveal starts; if an earlier
                // opening already left a news view inside, the spinner is hidden at once.
                adRevealLayout.setVisibility(View.VISIBLE);
                adProgressBar.setVisibility(View.VISIBLE);
                if (!AdAppHelper.getInstance(
                        FacebookSdk.getApplicationContext()).hasNewsAd()) {
                    AdAppHelper.getInstance(FacebookSdk
                            .getApplicationContext()).showNews();
                }
                if (adDisplayLayout.getChildCount() != 0) {
                    adProgressBar.setVisibility(View.GONE);
                }
                AnalyticsEventLogger.getInstance(FacebookSdk.getApplicationContext())
                        .logEvent("广告", "show",
                                "广告展示器");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                adRevealLayout.setVisibility(View.VISIBLE);
                // The listener is installed after the reveal ends; a news ad that loaded during
                // the 500 ms animation is shown at once through it.
                AdCallback newsListener = new AdCallback() {
                            @Override
                            public void onLoaded(AdEvent event, int id) {
                                // Type 10 filters for news-ad events; other ad events passing
                                // through the shared listener are ignored.
                                if (event.getType() != 10) {
                                    return;
                                }
                                if (AdAppHelper.getInstance(
                                        FacebookSdk.getApplicationContext())
                                        .hasNewsAd()) {
                                    AnalyticsEventLogger
                                            .getInstance(
                                                    FacebookSdk.getApplicationContext())
                                            .logEvent(
                                                    "广告",
                                                    "广告准备好",
                                                    "广告展示器");
                                    ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT);
                                    View v = AdAppHelper.getInstance(
                                            FacebookSdk.getApplicationContext())
                                            .getNewsView();
                                    // A view can have only one parent, and the same news view may
                                    // still be attached somewhere else, so it is detached before
                                    // being added here.
                                    ViewGroup parent = (ViewGroup) v
                                            .getParent();
                                    if (parent != null) {
                                        parent.removeView(v);
                                    }
                                    adDisplayLayout.addView(v, lp);
                                    adProgressBar.setVisibility(View.GONE);
                                } else {
                                    AnalyticsEventLogger
                                            .getInstance(
                                                    FacebookSdk.getApplicationContext())
                                            .logEvent(
                                                    "广告",
                                                    "广告没准备好",
                                                    "广告展示器");
                                }
                            }

                            @Override
                            public void onFailed(AdEvent event, int id, String error) {
                                if (event.getType() != 10) {
                                    return;
                                }
                                AnalyticsEventLogger
                                        .getInstance(
                                                FacebookSdk.getApplicationContext())
                                        .logEvent(
                                                "广告",
                                                "广告没准备好",
                                                "广告展示器");
                                // If the panel is still empty after a failure, it closes by itself
                                // after 2 seconds; a panel that already shows an ad stays open.
                                if (adDisplayLayout.getChildCount() == 0) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideAdDisplay();
                                        }
                                    }, 2000);
                                }
                                Toast.makeText(getHostContext(), "Fail to load ad", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onClicked(AdEvent event,
                                                  int id) {
                                super.onClicked(event, id);
                                if (event.getType() == 10) {
                                }
                            }

                        };
                // setListener is given a new listener on every opening, and the listener captures
                // this fragment's views.
                AdAppHelper.getInstance(FacebookSdk.getApplicationContext()).setListener(newsListener);
                if (adDisplayLayout.getChildCount() == 0 && AdAppHelper.getInstance(FacebookSdk.getApplicationContext()).hasNewsAd()) {
                    // A synthetic type-10 event reuses the loaded path for an ad that became ready
                    // before the listener was set.
                    newsListener.onLoaded(new AdEvent(10), 0);
                }
            }
        });
        revealAnimator.start();
    }

    /**
     * The GONE check stops a second close, such as the delayed close after a failure when the user
     * already closed the panel. The reverse reveal shrinks to radius 0 and sets GONE at the end.
     * The news view stays inside adDisplayLayout, so the next opening skips the spinner.
     */
    public void hideAdDisplay() {
        if (adRevealLayout.getVisibility() == View.GONE) {
            return;
        }
        final float finalRadius = (float) Math.hypot(Math.max(adCenter[0], adParentLayout.getWidth() - adCenter[0]), Math.max(adCenter[1], adParentLayout.getHeight() - adCenter[1]));
        Animator revealAnimator = RevealAnimationHelper
                .createRevealAnimator(adParentLayout,
                        adCenter[0], adCenter[1],
                        finalRadius, 0);
        revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        revealAnimator.setDuration(500);
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                adVisible = true;
                adRevealLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                adVisible = false;
                adRevealLayout.setVisibility(View.GONE);
            }
        });
        revealAnimator.start();
        AnalyticsEventLogger.getInstance(getHostContext()).logEvent("广告展示器", "关闭");
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Message
     * 1 runs the notice check before clearing the first-open flag, so the first-open branch sees
     * the flag while it is still set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showLockScreenNoticeIfNeeded();
                AppPreferences.setFirstOpenApp(getHostContext(), false);
            }
        }
    };

    private boolean refreshEnabled = true;

    /**
     * Two seconds after a child fragment attaches, the button position is read and half its size
     * is added to get its centre. Example: a 96x96 button at (960, 100) gives (1008, 148). If no
     * child ever attaches, adCenter stays (0, 0).
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adDisplayButton.getLocationInWindow(adCenter);
                adCenter[0] += adDisplayButton.getWidth() / 2;
                adCenter[1] += adDisplayButton.getHeight() / 2;
                Log.e("Today getHeight()"," = "+adDisplayButton.getHeight());
                Log.e("Today getWidth()"," = "+adDisplayButton.getWidth());
            }
        }, 2000);
    }
}
