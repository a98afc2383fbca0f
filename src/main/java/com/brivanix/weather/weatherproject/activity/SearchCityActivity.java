/*
 * Lets the user pick a city for weather, either from a grid of preset cities chosen by the
 * device's country or by searching typed text. Submitting a query shows a loading dialog and calls
 * WeatherLoader.searchCity. The outcome comes back as a broadcast to weatherReceiver; on success,
 * LoadCitiesTask fetches the results from WeatherLoader on a background thread and fills the
 * shared cityResults list behind the result list. Picking a city from either view requests its
 * weather under a new id, stores that id in AppPreferences, broadcasts "weather_cityadd_action"
 * and usually closes the screen. The receiver is registered during onCreate and unregistered in
 * onDestroy.
 */
package com.brivanix.weather.weatherproject.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.CityLaLoBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import ads.core.AnalyticsEventLogger;
import ads.core.AppPreferences;
import ads.core.BaseListAdapter;
import ads.core.DisplayUtils;
import ads.core.EventLogger;
import ads.core.LoadingDialog;
import ads.core.ItemViewHolder;
import ads.core.WeatherLoader;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity itself is the click listener only for the search-result list; the hot-city grid
 * gets its own anonymous listener in initListeners.
 */
public class SearchCityActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * The annotated view fields stay null until ViewUtils.inject runs in onCreate, so none of them
     * may be touched before that call.
     */
    @ViewInject(R.id.et_search_city)
    SearchView searchView;
    @ViewInject(R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(R.id.fl_loading_message)
    FrameLayout loadingMessageLayout;
    @ViewInject(R.id.gv_pop_city)
    GridView popCityGrid;
    @ViewInject(R.id.ll_hot_city)
    LinearLayout hotCityLayout;
    @ViewInject(R.id.lv_city)
    ListView cityListView;
    @ViewInject(R.id.main_bg)
    RelativeLayout mainBgLayout;
    @ViewInject(R.id.tv_hint)
    TextView hintText;
    @ViewInject(R.id.tv_loading_message)
    TextView loadingText;

    /**
     * Bound to cityResults in onCreate. It is refreshed with notifyDataSetChanged after that list
     * is changed in place.
     */
    private CityResultAdapter cityAdapter;
    /**
     * Read from AppPreferences.getUserIp in initListeners and attached to every search-content and
     * search-result log event.
     */
    private String trackingId;
    private IntentFilter receiverFilter = null;
    /**
     * The one list instance the result adapter reads. It is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the current data.
     */
    private ArrayList<CityLaLoBean.ResultsBean> cityResults = new ArrayList<>();
    private LoadingDialog loadingDialog = null;
    /**
     * Dismisses the loading dialog on every received action, then branches on the action. It reads
     * loadingDialog, which onCreate builds.
     */
    private BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The success broadcast carries no results; LoadCitiesTask reads them from
            // WeatherLoader off the main thread.
            if (intent.getAction().equals("weather_city_success_action")) {
                new LoadCitiesTask().execute();
            } else if (intent.getAction().equals("weather_city_cancel_action")
                    || intent.getAction().equals("weather_city_fail_action")) {
                // A cancelled or failed search hides the result list and shows the failure text in
                // the hint view.
                cityListView.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(getString(R.string.weather_set_city_search_fail_text));
            } else if (intent.getAction().equals("weather_single_fail_action")) {
                // When a single city's weather fails, auto-location is switched off. If the
                // broadcast carries a "new_current" parcelable, it is returned to the caller as
                // "new_city" with RESULT_OK.
                AppPreferences.setAutoLocation(getApplicationContext(), false);
                if (intent.hasExtra("new_current")) {
                    Intent data = new Intent();
                    data.putExtra("new_city", (Parcelable) intent.getParcelableExtra("new_current"));
                    SearchCityActivity.this.setResult(RESULT_OK,data);
                    EventLogger.getInstance(SearchCityActivity.this).logEvent("搜索界面", "点击", "选择城市_返回");
                    cityListView.setEnabled(true);
                    finish();
                } else {
                    // Without "new_current", the failure text is shown for 2000 ms. The overlay is
                    // then hidden and the list, disabled in onItemClick, is enabled again.
                    loadingText.setText(R.string.loading_city_fail);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMessageLayout.setVisibility(View.GONE);
                            cityListView.setEnabled(true);
                        }
                    }, 2000);
                }
            } else if (intent.getAction().equals("weather_single_fail_action") ||
                    intent.getAction().equals("weather_single_fail_action")) {
                loadingText.setText(R.string.loading_city_fail);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingMessageLayout.setVisibility(View.GONE);
                        cityListView.setEnabled(true);
                    }
                }, 2000);
            }
        }
    };
    /**
     * Each entry is "name,lat,lng". For example, "A,1.5,2.5" shows as A in the grid and requests
     * weather at latitude 1.5 and longitude 2.5.
     */
    private List<String> hotCities = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_city);
        ViewUtils.inject(this);
        MainAppActivity.activity=this;

        EventLogger.getInstance(SearchCityActivity.this).logScreen("SearchCityActivity");

        // Falls back to a direct lookup in case injection left the background layout unset.
        if (mainBgLayout == null) {
            mainBgLayout = (RelativeLayout) findViewById(R.id.main_bg);
        }
        // A stored value of -1 means no background was chosen, and the layout keeps its own.
        if (AppPreferences.getBackgroundRes(this) != -1) {
            mainBgLayout.setBackgroundResource(AppPreferences.getBackgroundRes(this));
        }
        // The hot-city grid replaces the hint only when the device's country yields at least one
        // preset city.
        loadHotCities();
        if (hotCities != null & hotCities.size() > 0) {
            hotCityLayout.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
            popCityGrid.setAdapter(new HotCityAdapter(SearchCityActivity.this, hotCities, R.layout.item_hot_city));
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);//显示返回键
            actionBar.setHomeButtonEnabled(true);//用来控制应用程序左上角的图标是否可以点击
            actionBar.setTitle(R.string.addlocation);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        cityAdapter = new CityResultAdapter(SearchCityActivity.this, cityResults, R.layout.item_search_city);
        if (cityListView != null && cityAdapter != null) {
            cityListView.setAdapter(cityAdapter);
        }
        initListeners();
        // The result list stays hidden until a successful search fills it.
        hideCityList();
        // Shown when a search is submitted and dismissed by the receiver when any broadcast
        // arrives.
        loadingDialog = new LoadingDialog.Builder(SearchCityActivity.this)
                .setSize(100)
                .setColor(Color.WHITE)
                .setBackgroundColor(Color.DKGRAY)
                .build();
    }

    /**
     * Matches the locale's country code against seven codes: IQ, PK, DZ, LY, TN, IN and MA. A
     * match logs that code as a user property and event and splits the same-named string resource
     * on ";" into hotCities. Any other country leaves hotCities empty, so onCreate keeps the grid
     * hidden. Entries are appended, so the method is meant to run once.
     */
    private void loadHotCities() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String[] hotCityArr = null;
        if ("IQ".equals(country)) {
            EventLogger.getInstance(SearchCityActivity.this).setUserProperty("搜索页面热门城市", "IQ");
            AnalyticsEventLogger.getInstance(SearchCityActivity.this).logEvent("搜索页面热门城市", "IQ");
            hotCityArr = getResources().getString(R.string.IQ).split(";");
        } else if ("PK".equals(country)) {
            EventLogger.getInstance(SearchCityActivity.this).setUserProperty("搜索页面热门城市", "PK");
            AnalyticsEventLogger.getInstance(SearchCityActivity.this).logEvent("搜索页面热门城市", "PK");
            hotCityArr = getResources().getString(R.string.PK).split(";");
        } else if ("DZ".equals(country)) {
            EventLogger.getInstance(SearchCityActivity.this).setUserProperty("搜索页面热门城市", "DZ");
            AnalyticsEventLogger.getInstance(SearchCityActivity.this).logEvent("搜索页面热门城市", "DZ");
            hotCityArr = getResources().getString(R.string.DZ).split(";");
        } else if ("LY".equals(country)) {
            EventLogger.getInstance(SearchCityActivity.this).setUserProperty("搜索页面热门城市", "LY");
            AnalyticsEventLogger.getInstance(SearchCityActivity.this).logEvent("搜索页面热门城市", "LY");
            hotCityArr = getResources().getString(R.string.LY).split(";");
        } else if ("TN".equals(country)) {
            EventLogger.getInstance(SearchCityActivity.this).setUserProperty("搜索页面热门城市", "TN");
            AnalyticsEventLogger.getInstance(SearchCityActivity.this).logEvent("搜索页面热门城市", "TN");
            hotCityArr = getResources().getString(R.string.TN).split(";");
        } else if ("IN".equals(country)) {
            EventLogger.getInstance(SearchCityActivity.this).setUserProperty("搜索页面热门城市", "IN");
            AnalyticsEventLogger.getInstance(SearchCityActivity.this).logEvent("搜索页面热门城市", "IN");
            hotCityArr = getResources().getString(R.string.IN).split(";");
        } else if ("MA".equals(country)) {
            EventLogger.getInstance(SearchCityActivity.this).setUserProperty("搜索页面热门城市", "MA");
            AnalyticsEventLogger.getInstance(SearchCityActivity.this).logEvent("搜索页面热门城市", "MA");
            hotCityArr = getResources().getString(R.string.MA).split(";");
        }
        if (hotCityArr != null) {
            for (int i = 0; i < hotCityArr.length; i++) {
                hotCities.add(hotCityArr[i]);
            }
        }
    }

    private void hideCityList() {
        cityListView.setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies immersive full-screen flags each time the window regains focus, for example
        // after the keyboard or the loading dialog took it.
        if (hasFocus) {
            //隐藏底部栏
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void initListeners() {
        cityListView.setOnItemClickListener(this);
        // Splits the tapped entry on commas: index 0 is the name, and indexes 1 and 2 are the
        // latitude and longitude. A new id is made by counting down from the stored one, so a
        // stored -2 requests and stores -3. Unlike a search-result click, this path shows no
        // loading overlay and leaves auto-location unchanged.
        popCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String[] hotCity = hotCities.get(i).split(",");
                int id = AppPreferences.getSearchCityId(SearchCityActivity.this);
                id--;
                WeatherLoader.getInstance().requestWeather(Double.parseDouble(hotCity[1]),
                        Double.parseDouble(hotCity[2]), SearchCityActivity.this, false, id, hotCity[0]);
                AppPreferences.setSearchCityId(SearchCityActivity.this, id);
                sendBroadcast(new Intent("weather_cityadd_action"));
                Intent mainIntent = getIntent();
                // If "fromMain" is present and true, the new id goes into this activity's own
                // intent before finishing. If it is present but false, the screen stays open.
                // Without the extra, the screen always closes.
                if (mainIntent.hasExtra("fromMain")) {
                    boolean mainFlag = mainIntent.getBooleanExtra("fromMain", false);
                    if (mainFlag) {
                        mainIntent.putExtra("city_id", id);
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
        // listen for city search and weather load results
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("weather_city_cancel_action");
        receiverFilter.addAction("weather_city_success_action");
        receiverFilter.addAction("weather_city_fail_action");
        receiverFilter.addAction("weather_single_fail_action");
        receiverFilter.addAction("weather_single_fail_action");
        receiverFilter.addAction("weather_single_fail_action");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(weatherReceiver, receiverFilter);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow behaves like back: the caller gets RESULT_CANCELED and no
                // city.
                setResult(RESULT_CANCELED);
                finish();
                EventLogger.getInstance(SearchCityActivity.this).logEvent("搜索界面", "点击", "toolbar_返回");
            }
        });
        if (searchView != null) {
            // Uses reflection to reach SearchView's private "mSearchPlate" field and clear its
            // background. Any failure, such as the field not existing, is caught and printed, and
            // the plate keeps its default look.
            try {
                Field searchField = searchView.getClass().getDeclaredField("mSearchPlate");
                searchField.setAccessible(true);
                View searchPlate = (View) searchField.get(searchView);
                searchPlate.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        trackingId = AppPreferences.getUserIp(SearchCityActivity.this);

        // Expands the search field at once and keeps it expanded, so the user can type without
        // tapping an icon first.
        searchView.setIconified(false);
        searchView.setQueryHint(getString(R.string.search_locations));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // An empty submit does nothing. Otherwise all spaces are removed before
                // DisplayUtils.capitalize, so "new york" is searched as the capitalized form of
                // "newyork".
                if (s.length() != 0) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    s = DisplayUtils.capitalize(s.replaceAll(" ", ""));
                    try {
                        // A MalformedURLException from the search call is caught with no action,
                        // and the logging and keyboard hiding still run.
                        WeatherLoader.getInstance().searchCity(s, SearchCityActivity.this);
                    } catch (MalformedURLException e) {

                    }
                    EventLogger.getInstance(SearchCityActivity.this).logEvent("搜索界面", "点击", "搜索");
                    EventLogger.getInstance(SearchCityActivity.this).logEvent("搜索内容", s, trackingId);
                    AnalyticsEventLogger.getInstance(SearchCityActivity.this).logEvent("搜索内容", s, trackingId);
                    // 隐藏输入法
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }
                // Returning true marks the submit as handled, so SearchView takes no default
                // action of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing the text changes the screen: results are hidden and the hot cities
                // come back, or the hint if there are none. Typing alone never searches; a search
                // needs a submit.
                if (TextUtils.isEmpty(newText)) {
                    cityListView.setVisibility(View.GONE);
                    if (hotCities.size() > 0) {
                        hotCityLayout.setVisibility(View.VISIBLE);
                    } else {
                        hintText.setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });

        // The keyboard opens with the screen, and the layout resizes to stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }


    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity and delivers
        // it.
        setResult(RESULT_CANCELED);
        EventLogger.getInstance(SearchCityActivity.this).logEvent("搜索界面", "点击", "back_返回");
        super.onBackPressed();
    }

    /**
     * Used by LoadCitiesTask when a search returns nothing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }


    /**
     * As on the hot-city path, the id counts down from the stored one: a stored -3 requests with
     * -4 and stores -4. The list stays disabled until a failure broadcast enables it again or the
     * screen closes.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        CityLaLoBean.ResultsBean result = cityResults.get(i);
        loadingMessageLayout.setVisibility(View.VISIBLE);
        loadingText.setText(getResources().getString(R.string.loading_city));
        cityListView.setEnabled(false);
        double lat = result.getGeometry().getLocation().getLat();
        double lng = result.getGeometry().getLocation().getLng();
        // The first address component's long name is the city name, the same text the result row
        // shows.
        String name = result.getAddress_components().get(0).getLong_name();
        int searchCityId = AppPreferences.getSearchCityId(SearchCityActivity.this);
        WeatherLoader.getInstance().requestWeather(lat, lng, SearchCityActivity.this, false, searchCityId - 1, name);
        AppPreferences.setAutoLocation(getApplicationContext(), false);
        AppPreferences.setSearchCityId(SearchCityActivity.this, searchCityId - 1);
        // City id and name extras go on this broadcast only when "fromMain" is true; otherwise it
        // is sent bare.
        Intent intent = new Intent("weather_cityadd_action");
        Intent mainIntent = getIntent();
        if (mainIntent.hasExtra("fromMain")) {
            boolean mainFlag = mainIntent.getBooleanExtra("fromMain", false);
            if (mainFlag) {
                mainIntent.putExtra("city_id", searchCityId - 1);
                intent.putExtra("city_id", searchCityId - 1);
                intent.putExtra("city_name", name);
                finish();
            }
        } else {
            finish();
        }
        // Still runs after finish(), because finish only schedules the close and does not leave
        // this method.
        sendBroadcast(intent);
    }

    /**
     * Binds one search result per row. Each bind, including rebinds while scrolling, logs the name
     * as a search result.
     */
    class CityResultAdapter extends BaseListAdapter<CityLaLoBean.ResultsBean> {

        public CityResultAdapter(Context context, List<CityLaLoBean.ResultsBean> data, int layoutID) {
            super(context, data, layoutID);
        }

        @Override
        public void convert(ItemViewHolder helper, CityLaLoBean.ResultsBean item) {
            helper.setText(R.id.tv_city, item.getAddress_components().get(0).getLong_name());
            EventLogger.getInstance(SearchCityActivity.this).logEvent("搜索结果",item.getAddress_components().get(0).getLong_name(),trackingId);
            AnalyticsEventLogger.getInstance(SearchCityActivity.this).logEvent("搜索结果",item.getAddress_components().get(0).getLong_name(),trackingId);
            // The country text comes from the last address component, or the one before it if the
            // last contains any digit 0 to 9. For example, for [City, Region, Country, "10115"],
            // the last contains '1', so Country is shown. A result with a single component sets no
            // country text.
            if (item.getAddress_components().size() >= 2) {
                String countryStr = item.getAddress_components().get(item.getAddress_components().size() - 1).getLong_name();
                // a last component with digits is a postal code, so use the one before it
                for (int i = 0; i <= 9; i++) {
                    if (countryStr.contains(i + "")) {
                        countryStr = item.getAddress_components().get(item.getAddress_components().size() - 2).getLong_name();
                        break;
                    }
                }
                helper.setText(R.id.tv_country, countryStr);
            }
        }
    }

    /**
     * Shows only the name part of a "name,lat,lng" entry.
     */
    class HotCityAdapter extends BaseListAdapter<String> {
        public HotCityAdapter(Context context, List<String> data, int layoutID) {
            super(context, data, layoutID);
        }

        @Override
        public void convert(ItemViewHolder helper, String item) {
            helper.setText(R.id.hot_city_name, item.split(",")[0]);
        }
    }

    /**
     * The lookup runs off the main thread; the views are updated only in onPostExecute, which runs
     * on the main thread after doInBackground.
     */
    class LoadCitiesTask extends AsyncTask<Void, Void, Void> {

        ArrayList<CityLaLoBean.ResultsBean> results;


        @Override
        protected Void doInBackground(Void... params) {
            results = WeatherLoader.getInstance().loadCities(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A non-empty result replaces cityResults in place, hides the hot cities, shows the
            // list and clears the search focus. A null or empty result logs a failure, shows the
            // failure hint and hides the keyboard.
            if (results != null && results.size() > 0) {
                hintText.setVisibility(View.GONE);
                cityResults.clear();
                cityResults.addAll(results);
                hotCityLayout.setVisibility(View.GONE);
                cityAdapter.notifyDataSetChanged();
                cityListView.setVisibility(View.VISIBLE);
                searchView.clearFocus();
                EventLogger.getInstance(SearchCityActivity.this).logEvent("搜索界面","点击","搜索成功");
                AnalyticsEventLogger.getInstance(SearchCityActivity.this).logEvent("搜索界面","点击","搜索成功");
            } else {
                EventLogger.getInstance(SearchCityActivity.this).logEvent("搜索界面","点击","搜索失败");
                AnalyticsEventLogger.getInstance(SearchCityActivity.this).logEvent("搜索界面","点击","搜索失败");
                cityListView.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
                hintText.setText(getString(R.string.weather_set_city_search_fail_text));
                hideKeyboard();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in initListeners.
        unregisterReceiver(weatherReceiver);
    }
}
