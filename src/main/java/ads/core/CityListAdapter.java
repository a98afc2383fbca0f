/*
 * Adapter for the menu's city list. Each WeatherNewCurrently in cities becomes a card with name,
 * icon, temperature and a background chosen from the weather icon. One extra trailing slot opens
 * city search. Clicks on a card's content or delete button come back to onClick, which finds the
 * card's holder through the view's tag. Selecting a card updates currentCityId and informs the
 * activity. Deleting a card runs DeleteCityTask, which removes the city's stored data off the main
 * thread and then removes the row. editMode shows or hides the delete overlays after a delayed
 * refresh.
 */
package ads.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivanix.weather.weatherproject.activity.MainAppActivity;
import com.brivanix.weather.weatherproject.activity.SearchCityActivity;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weatherleo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 菜单页城市列表RecyclerView适配器
 */
public class CityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    // 屏幕宽度/3 - 16dp
    private int cityItemWidth = 0;
    private int cityItemHeight = 0;
    private List<WeatherNewCurrently> cities = new ArrayList<>();
    private MainAppActivity activity = null;
    private final int TYPE_CITY = 0;
    private final int TYPE_ADD = 1;
    private boolean editMode = false;
    /**
     * Created on the thread that builds the adapter, so delayed refreshes run on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    private int currentCityId = -1;
    /**
     * Position where the selected city was last bound. onClick redraws this position so the old
     * selection loses its marker.
     */
    private int currentPosition = 0;
    private int locatedCityId = -1;
    /**
     * Decoded backgrounds keyed by drawable id and shared by all cards for the adapter's lifetime,
     * so each background is decoded only once.
     */
    private HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();

    /**
     * A single shared instance, so enterEditMode and exitEditMode post the same refresh.
     */
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    public CityListAdapter(MainAppActivity activity, List<WeatherNewCurrently> cities, RecyclerView recyclerView) {
        this.activity = activity;
        this.cities = cities;
        currentCityId = AppPreferences.getNeedShowCity(activity);
        locatedCityId = AppPreferences.getAutoLocationId(activity);
        // Example: widthPixels 1080 at density 3 gives 1080 / 3 - 48 = 312 px.
        cityItemWidth = (int) ((activity.getResources().getDisplayMetrics().widthPixels / 3 - 16 * activity.getResources().getDisplayMetrics().density));
        // Continuing the example, 312 * 1.45 = 452.4, which truncates to 452 px. The RecyclerView
        // itself is then set to this single card height.
        cityItemHeight = (int) (cityItemWidth * 1.45f);
        recyclerView.getLayoutParams().height = cityItemHeight;
    }

    public void setCities(List<WeatherNewCurrently> cities) {
        this.cities = cities;
        // Preferences are re-read so the selection and location markers match the new list.
        currentCityId = AppPreferences.getNeedShowCity(activity);
        locatedCityId = AppPreferences.getAutoLocationId(activity);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the list size is the trailing add slot. Example: with 3 cities,
        // positions 0 to 2 are cities and 3 is the add slot. A null list leaves only the add slot.
        if (cities == null || position == cities.size())
            return TYPE_ADD;
        return TYPE_CITY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CITY) {
            View root = LayoutInflater.from(activity).inflate(R.layout.menu_city_item_layout, null);
            CityViewHolder cityViewHolder = new CityViewHolder(root);
            cityViewHolder.contentLayout.getLayoutParams().width = cityItemWidth;
            cityViewHolder.contentLayout.getLayoutParams().height = cityItemHeight;
            cityViewHolder.contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            return cityViewHolder;
        } else {
            View root = LayoutInflater.from(activity).inflate(R.layout.city_item_add_layout, null);
            AddCityViewHolder addCityViewHolder = new AddCityViewHolder(root);
            addCityViewHolder.contentImage.getLayoutParams().width = cityItemWidth;
            addCityViewHolder.contentImage.getLayoutParams().height = cityItemHeight;
            addCityViewHolder.contentImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            return addCityViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CityViewHolder) {
            CityViewHolder cityViewHolder = (CityViewHolder) holder;
            // Only positions below cities.size() reach this branch, so the index is in range.
            WeatherNewCurrently weather = cities.get(position);
            if (weather == null)
                return;
            cityViewHolder.cityName.setText(weather.getCityName());
            cityViewHolder.weatherIcon.setImageBitmap(DisplayUtils.loadWeatherIcon(activity, weather.getIcon()));
            cityViewHolder.cityTemp.setText(DisplayUtils.formatTemperature((int) weather.getTemperature(), activity, 38, 30));
            // Default background, kept when the icon is missing, shorter than 2 characters, or has
            // no matching drawable.
            int bgResId = R.drawable.bg_clear_day;
            cityViewHolder.contentLayout.setTag(cityViewHolder);
            cityViewHolder.contentLayout.setOnClickListener(this);
            cityViewHolder.deleteButton.setTag(cityViewHolder);
            cityViewHolder.deleteButton.setOnClickListener(this);

            if (weather.getIcon() != null && weather.getIcon().length() >= 2) {
                // Example: icon "clear-night" becomes the drawable name "bg_clear_night".
                // getIdentifier returns 0 when no such drawable exists, and that triggers the
                // fallback below.
                String iconName = weather.getIcon().replace("-", "_");
                bgResId = activity.getResources().getIdentifier("bg_" + iconName, "drawable", activity.getPackageName());
                if (bgResId <= 0)
                    bgResId = R.drawable.bg_clear_day;
            }

            if (bitmapCache.containsKey(bgResId)) {
                cityViewHolder.backgroundImage.setImageBitmap(bitmapCache.get(bgResId));
            } else {
                bitmapCache.put(bgResId, DisplayUtils.decodeRawBitmap(activity, bgResId));
                cityViewHolder.backgroundImage.setImageBitmap(bitmapCache.get(bgResId));
            }
            // The located city first gets both the location and select icons. The current-city
            // check below then decides the select icon again, so it stays visible only if the
            // located city is also the current one.
            if (weather.getCity_id() == locatedCityId) {
                cityViewHolder.selectIcon.setVisibility(View.VISIBLE);
                cityViewHolder.autoLocationIcon.setVisibility(View.VISIBLE);
            } else {
                cityViewHolder.autoLocationIcon.setVisibility(View.GONE);
            }
            if (weather.getCity_id() == currentCityId) {
                // Remembers where the current city was bound, so a later selection can refresh
                // this row.
                currentPosition = position;
                cityViewHolder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                cityViewHolder.selectIcon.setVisibility(View.GONE);
            }
            if (editMode) {
                cityViewHolder.deleteLayout.setVisibility(View.VISIBLE);
            } else {
                cityViewHolder.deleteLayout.setVisibility(View.GONE);
            }
        } else {
            AddCityViewHolder addCityViewHolder = (AddCityViewHolder) holder;
            // The add slot logs a click event and opens SearchCityActivity with fromMain set. The
            // result comes back to the activity under request code 400.
            addCityViewHolder.contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventLogger.getInstance(activity).sendEvent("按钮点击", "菜单页面添加城市按钮");
                    Intent intent = new Intent(activity, SearchCityActivity.class);
                    intent.putExtra("fromMain", true);
                    activity.startActivityForResult(intent, 400);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the add slot, so an empty or null list still shows one item.
        if (cities != null)
            return cities.size() + 1;
        return 1;
    }

    class CityViewHolder extends RecyclerView.ViewHolder {
        TextView cityName;
        TextView cityTemp;
        ImageView weatherIcon;
        View contentLayout;
        ImageView backgroundImage;
        ImageView selectIcon;
        ImageView autoLocationIcon;
        ImageButton deleteButton;
        FrameLayout deleteLayout;

        public CityViewHolder(View view) {
            super(view);
            cityName = (TextView) view.findViewById(R.id.city_name);
            cityTemp = (TextView) view.findViewById(R.id.city_temp);
            weatherIcon = (ImageView) view.findViewById(R.id.city_weather_icon);
            contentLayout = view.findViewById(R.id.content_layout);
            backgroundImage = (ImageView) view.findViewById(R.id.city_weather_bg);
            autoLocationIcon = (ImageView) view.findViewById(R.id.auto_location);
            deleteLayout = (FrameLayout) view.findViewById(R.id.delete_layout);
            deleteButton = (ImageButton) view.findViewById(R.id.delete_btn);
            selectIcon = (ImageView) view.findViewById(R.id.city_select);
        }
    }

    class AddCityViewHolder extends RecyclerView.ViewHolder {
        ImageButton contentImage;

        public AddCityViewHolder(View root) {
            super(root);
            contentImage = (ImageButton) root.findViewById(R.id.contentImg);
        }
    }

    public void enterEditMode(long delayMillis) {
        editMode = true;
        // Posting the refresh makes it run after the delay on the handler's looper, not inside the
        // caller.
        handler.postDelayed(notifyRunnable, delayMillis);
    }

    /**
     * The flag changes at once, but the delete overlays only hide once the posted refresh rebinds
     * the cards.
     */
    public void exitEditMode(long delayMillis) {
        editMode = false;
        handler.postDelayed(notifyRunnable, delayMillis);
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Holder of the card whose deletion is in progress. It is set on a delete click, read by
     * DeleteCityTask, and cleared once the result is handled.
     */
    CityViewHolder pendingDeleteHolder = null;

    @Override
    public void onClick(View view) {
        // onBindViewHolder tags both the content view and the delete button with the
        // CityViewHolder, so both kinds of click resolve here.
        CityViewHolder holder = (CityViewHolder) view.getTag();
        int position = holder.getAdapterPosition();
        // An unbound holder reports -1, and a position past the list can occur after removals.
        // Both fall back to the first city.
        if (position < 0 || position >= cities.size())
            position = 0;
        WeatherNewCurrently weather = cities.get(position);
        switch (view.getId()) {
            case R.id.content_layout:
                if (weather != null) {
                    currentCityId = weather.getCity_id();
                    // Redraws the previously selected row and the clicked row so only the new
                    // selection shows its marker.
                    notifyItemChanged(currentPosition);
                    notifyItemChanged(position);
                    activity.selectCity(weather.getCity_id(), weather);
                }
                break;
            case R.id.delete_btn:
                pendingDeleteHolder = holder;
                // Runs the deletion off the main thread, with this city as the only parameter.
                new DeleteCityTask().execute(weather);
                break;
        }
    }

    /**
     * Raw AsyncTask. doInBackground runs on a worker thread, while onPreExecute and onPostExecute
     * run on the main thread. cityId stays -2 until deleteCity reads the real id.
     */
    class DeleteCityTask extends AsyncTask {
        private int cityId = -2;

        @Override
        protected Object doInBackground(Object[] params) {
            WeatherNewCurrently weatherNewCurrently = (WeatherNewCurrently) params[0];
            return deleteCity(weatherNewCurrently);
        }

        protected Boolean deleteCity(WeatherNewCurrently weatherNewCurrently) {
            Boolean result = false;
            // A null city or no pending holder counts as a failed delete and produces the failure
            // toast.
            if (weatherNewCurrently == null || pendingDeleteHolder == null)
                return result;
            try {
                cityId = weatherNewCurrently.getCity_id();
                // Removes the city record, then its daily, hourly and current data. Any exception
                // stops the sequence at that point and yields false.
                ForecastStore.deleteCity(activity, cityId);
                ForecastStore.deleteDays(activity, cityId);
                ForecastStore.deleteHours(activity, cityId);
                ForecastStore.deleteCurrently(activity, cityId);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shown here is dismissed in onDeleteResult on both success and
            // failure.
            activity.showProgressDialog();
        }

        /**
         * Receives the Boolean returned by doInBackground and hands it to onDeleteResult.
         */
        protected void onPostExecute(Object result) {
            onDeleteResult((Boolean) result);
        }

        protected void onDeleteResult(Boolean result) {
            super.onPostExecute(result);
            activity.dismissProgressDialog();
            if (result) {
                Toast.makeText(activity, R.string.delete_success, Toast.LENGTH_SHORT).show();
                // The position is checked because the holder may no longer be bound when the task
                // finishes.
                if (pendingDeleteHolder.getAdapterPosition() >= 0) {
                    cities.remove(pendingDeleteHolder.getAdapterPosition());
                    notifyItemRemoved(pendingDeleteHolder.getAdapterPosition());
                }
                // If the deleted city was the one set to be shown, the activity is asked to select
                // no city. Otherwise the city list is simply refreshed.
                if (cityId == AppPreferences.getNeedShowCity(activity)) {
                    activity.selectCity(-1, null);
                } else {
                    activity.refreshCities();
                }
            } else {
                Toast.makeText(activity, R.string.delete_failed, Toast.LENGTH_SHORT).show();
            }
            pendingDeleteHolder = null;
        }
    }
}
