/*
 * Binds a list of forecast records into RecyclerView rows that share one layout, and the style
 * fixed at construction decides which record type is read and which views are shown. HOUR rows
 * read WeatherNewHour items and show the time of day, icon, summary and temperature. EXTENDED and
 * WIND rows read WeatherNewDay items and show the weekday and month/day; WIND hides the icon and
 * summary and shows wind speed instead. The RecyclerView first calls onCreateViewHolder, which
 * inflates a row and caches its views, then onBindViewHolder, which fills them. At most 24 rows
 * are reported, and the last row hides its divider line.
 */
package com.brivanix.weather.weatherproject.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;

import ads.core.DateUtils;
import ads.core.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ForecastAdapter extends RecyclerView.Adapter{
    /**
     * Stays null when the constructor gets anything other than an ArrayList. Every element must be
     * the record type that the style expects, or the cast in fillViewHolder fails.
     */
    private ArrayList<Parcelable> items;
    private Context context;
    private ForecastStyle style;
    /**
     * These formatters are reused for every bind. HH is the 24-hour clock, so a time of 14:05
     * shows as "14:05".
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
    public enum ForecastStyle{
        HOUR, EXTENDED,WIND
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillViewHolder((ForecastViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * A non-ArrayList objs, null included, leaves items null, and getItemCount then reports zero
     * rows.
     */
    public ForecastAdapter(Context context, Object objs, ForecastStyle style) {
        this.context = context;
        if(objs instanceof ArrayList){
            this.items = (ArrayList)objs;
        }
        this.style = style;
    }

    public ForecastViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.forecast_item_layout, null);
        return new ForecastViewHolder(view);
    }

    public void fillViewHolder(ForecastViewHolder holder, int position) {
        if(style == ForecastStyle.HOUR){
            WeatherNewHour hour = (WeatherNewHour)items.get(position);
            holder.icon.setImageBitmap(DisplayUtils.loadIconBitmap(context, hour.getIcon()));
            // Record times are multiplied by 1000 before formatting, so a value of 1500000000
            // becomes 1500000000000 milliseconds for Date.
            holder.time.setText(timeFormat.format(new Date(hour.getTime() * 1000L)));
            // Recycled rows keep their old visibility, so each branch sets the visibility of the
            // views it does not use.
            holder.month.setVisibility(View.GONE);
            holder.windSpeed.setVisibility(View.GONE);
            holder.windDegIcon.setVisibility(View.GONE);
            holder.states.setText(hour.getSummary());

            holder.temp.setText(DisplayUtils.formatTemperature((int)hour.getTemperature(), context, 16, 14));
        }else if(style == ForecastStyle.EXTENDED){
            WeatherNewDay day = (WeatherNewDay)items.get(position);
            holder.windSpeed.setVisibility(View.GONE);
            holder.windDegIcon.setVisibility(View.GONE);
            holder.icon.setImageBitmap(DisplayUtils.loadIconBitmap(context, day.getIcon()));
            holder.time.setText(DateUtils.getShortWeekday(day.getTime() * 1000l));
            holder.month.setText(dateFormat.format(day.getTime() * 1000l));
            holder.states.setText(day.getSummary());
            // Selecting the summary TextView lets it marquee-scroll when the layout enables
            // marquee ellipsizing.
            holder.states.setSelected(true);
            holder.month.setVisibility(View.VISIBLE);


            holder.temp.setText(DisplayUtils.formatTemperatureRange((int)day.getTemperatureMax(),(int)day.getTemperatureMin(), context, 16, 14));
        }else if(style == ForecastStyle.WIND){
            // WIND shows the two wind views and hides the icon and summary that the other styles
            // fill.
            holder.windSpeed.setVisibility(View.VISIBLE);
            holder.windDegIcon.setVisibility(View.VISIBLE);
            WeatherNewDay day = (WeatherNewDay)items.get(position);
            holder.time.setText(DateUtils.getShortWeekday(day.getTime() * 1000));
            holder.month.setText(dateFormat.format(new Date(day.getTime() * 1000)));
            holder.month.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
            holder.states.setVisibility(View.GONE);

            // The wind speed arrives as a String and is parsed here, so a non-numeric value throws
            // NumberFormatException during bind.
            holder.windSpeed.setText(DisplayUtils.formatWindSpeed(context, Float.parseFloat(day.getWindSpeed()),16,15));
        }
        // The divider is hidden only on the last visible row. With 30 items the count is 24, so
        // position 23 hides it. The else branch restores the divider on a recycled row that was
        // last before.
        if(position == getItemCount() - 1){
            holder.line.setVisibility(View.GONE);
        }else {
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0. Otherwise the size is capped at 24, so 10 items give 10 and 40 give
        // 24.
        return items == null ? 0 : (items.size() > 24) ? 24 : items.size();
    }

    /**
     * Looks up the child views once when a row is inflated, so each bind avoids repeated
     * findViewById calls.
     */
    class ForecastViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView time;
        TextView month;
        TextView states;
        TextView temp;
        View line;
        TextView windSpeed;
        ImageView windDegIcon;
        public ForecastViewHolder(View view) {
            super(view);
            this.icon = (ImageView)view.findViewById(R.id.weather_icon);
            this.time = (TextView)view.findViewById(R.id.weather_time);
            this.month = (TextView)view.findViewById(R.id.weather_month);
            this.states = (TextView)view.findViewById(R.id.weather_states);
            this.temp = (TextView)view.findViewById(R.id.weather_temp);
            this.line = view.findViewById(R.id.line);
            this.windSpeed = (TextView)view.findViewById(R.id.wind_speed);
            this.windDegIcon = (ImageView)view.findViewById(R.id.wind_deg_icon);
        }
    }

}
