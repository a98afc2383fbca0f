/*
 * Shows a six-slot weather strip: up to six time or weekday labels with icons above a line chart
 * of temperatures. Hourly data draws one line in mHourView, and daily data draws a low line and a
 * high line in mExtendedView. Each public setter hides the other chart, so the setter called last
 * decides which chart is visible. The setters fill the labels and icons, then pass the same list
 * to a private drawing method. That method asks a min-max helper for y-axis bounds rounded to
 * multiples of five. AppPreferences.isTemMode chooses between raw temperatures and values passed
 * through DisplayUtils.convertTemperature, for both the points and the bounds.
 */
package com.brivanix.weather.weatherproject.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewDay;
import com.brivanix.weather.weatherproject.bean.WeatherNewHour;
import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.model.Point;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;

import ads.core.AppPreferences;
import ads.core.DateUtils;
import ads.core.DisplayUtils;

import java.util.ArrayList;

public class TempGraphView extends FrameLayout{

	/**
	 * Slot i of the label row uses textview_ids[i] and image_ids[i]. Each array holds six ids,
	 * which is why every fill loop stops at six.
	 */
	private int [] textview_ids = {R.id.time_1,R.id.time_2,R.id.time_3,R.id.time_4,R.id.time_5,R.id.time_6};
	private int [] image_ids = {R.id.icon_1,R.id.icon_2,R.id.icon_3,R.id.icon_4,R.id.icon_5,R.id.icon_6};
	
	private Context mContext;
	/**
	 * Black 0.5dp paint built in initView; it is passed to setGrid together with GridType.NONE.
	 */
	private Paint mGridPaint;
	
	/** 布局 */
	private View mContentView;
	
	/** 绘图view。*/
	private LineChartView mExtendedView;
	private LineChartView mHourView;
	
	/** 逐小时数据。*/
	private ArrayList<WeatherNewHour> mHourList = new ArrayList<WeatherNewHour>();
	/** 逐天数据。*/
	private ArrayList<WeatherNewDay> mDayList = new ArrayList<WeatherNewDay>();

	public TempGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TempGraphView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		// Inflated with no parent, then attached below with MATCH_PARENT params so it fills this
		// frame.
		mContentView =  LayoutInflater.from(context).inflate(R.layout.temp_graph_layout, null);
		mExtendedView = (LineChartView) mContentView.findViewById(R.id.extendedChartView);
		mHourView = (LineChartView) mContentView.findViewById(R.id.hourChartView9);
		addView(mContentView, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		
		mGridPaint = new Paint();
		mGridPaint.setColor(Color.BLACK);
		mGridPaint.setAntiAlias(true);
		mGridPaint.setStrokeWidth(Tools.fromDpToPx(.5f));
	}
	
	
	/**
	 * 获取hour数据。
	 * return mHourList;
	 */
	public ArrayList<WeatherNewHour> getHourData() {
		return mHourList;
	}

	/**
	 * 设置hour数据。
	 */
	public void setWeatherHourData(ArrayList<WeatherNewHour> alist) {
		// The reference is kept even when it is null or empty. In that case the labels and charts
		// stay as they were, and getHourData returns exactly what was passed.
		this.mHourList = alist;
		if (mHourList != null && mHourList.size() != 0) {
			// Lists longer than six show only their first six entries. Times are multiplied by
			// 1000 before label formatting, so they are treated as seconds.
			for (int i = 0; i < 6 && i < mHourList.size(); i++) {
				((TextView) mContentView.findViewById(textview_ids[i])).setText(DateUtils.formatTime(mHourList.get(i).getTime() * 1000L));
				((ImageView) mContentView.findViewById(image_ids[i])).setImageBitmap(DisplayUtils.getIconBitmap(mContext, mHourList.get(i).getIcon()));
			}
			mExtendedView.setVisibility(View.GONE);
			mHourView.setVisibility(View.VISIBLE);
			setHourData(mHourList);
		}
	}
	
	/**
	 * 绘制逐小时温度。
	 *@param hourList  数据 
	 */
	private void setHourData(ArrayList<WeatherNewHour> hourList) {
		
		// Guards getHourMinMax, whose read of the first element would fail on an empty list.
		if (hourList == null || hourList.size() == 0) {
			return;
		}
		
		mHourView.reset();
		mHourView.clearAnimation();
		LineSet lineset = new LineSet();
		for (int i = 0; hourList != null && i < 6 && i < hourList.size(); i++) {
			Point point = null;
			// getHourMinMax makes the same isTemMode check, so the points and the axis bounds use
			// one scale.
			if (AppPreferences.isTemMode(mContext)) {
				point = new Point(DateUtils.formatTimeWithAmPm(hourList.get(i).getTime(), mContext) + "", (int) hourList.get(i).getTemperature());
			} else {
				point = new Point(DateUtils.formatTimeWithAmPm((hourList.get(i).getTime()), mContext) + "",DisplayUtils.convertTemperature((int) hourList.get(i).getTemperature()));
			}
			point.setShowTop(false);
			lineset.addPoint(point);
		}
		// A transparent fill leaves only the white line and dots.
		lineset.setColor(Color.WHITE).setFill(Color.TRANSPARENT).setDotsColor(Color.WHITE)
				.setSmooth(false).setDotsRadius(Tools.fromDpToPx(4)).setThickness(2);
		mHourView.addData(lineset);
		
		mHourView.setSymbol(DisplayUtils.getTemperatureSymbol(mContext));
		// getHourMinMax runs twice here, once for each bound. It scans the whole list, not only
		// the six plotted hours, so the bounds may cover values that are not drawn. The step of 5
		// matches its rounding to multiples of five.
		mHourView.setXAxis(false).setYAxis(false).setBorderSpacing(5).setAxisBorderValues((getHourMinMax(hourList)[0]), getHourMinMax(hourList)[1], 5)
		         .setGrid(ChartView.GridType.NONE, mGridPaint).setXYvisible(false);
		mHourView.show();
	}

	/**
	 * 获得逐小时温度最小值和最大值。
	 *@param hours 数据
	 *@return 最小值和最大值
	 */
	private int[] getHourMinMax(ArrayList<WeatherNewHour> hours) {

		int[] a = new int[2];
		int min = 0;
		int max = 0;
		int[] temps = new int[hours.size()];
		
		// The converted branch copies every entry into temps before scanning. The other branch
		// scans raw values, truncated to int.
		if (!AppPreferences.isTemMode(mContext) && hours != null && hours.size() > 0) {

			for (int i = 0; i < hours.size(); i++) {
				temps[i] = DisplayUtils.convertTemperature((int) hours.get(i).getTemperature());
			}
			
			min = temps[0];
			max = temps[0];
			
			for (int i = 0; i < temps.length; i++) {
				if (temps[i] < min) {
					min = temps[i];
				}
				if (temps[i] > max) {
					max = temps[i];
				}
			}
			
		} else {
			if(hours != null && hours.size() >= 0){
				min = (int) hours.get(0).getTemperature();
				max = (int) hours.get(0).getTemperature();
			}
			
			for (int i = 0; hours != null && i < hours.size(); i++) {
				if (hours.get(i).getTemperature() < min) {
					min = (int) hours.get(i).getTemperature();
				}
				if (hours.get(i).getTemperature() > max) {
					max = (int) hours.get(i).getTemperature();
				}
			}
		}
		
		// Positive extremes are widened by about five percent before rounding. Example:
		// temperatures 12 to 27 give min 12/1.05 = 11.43, truncated to 11, then lowered to 10. Max
		// is 27*1.05 = 28.35, truncated to 28, then raised to 30, so the axis runs from 10 to 30.
		if (min > 0) {
			min = (int) (min / 1.05f);
		}
		
		if (max > 0) {
			max = (int) (max * 1.05f);
		}
		
		// For negative values Java's remainder is negative but stays nonzero until a multiple of
		// five is reached. So a min of -3 steps down to -5, and a max of -3 steps up to 0.
		while (min % 5 != 0) {
			min--;
		}
		
		while (max % 5 != 0) {
			max++;
		}
		
		a[0] = min;
		a[1] = max;
		
		return a;
	}
	
	/**
	 * 获取day逐天数据。
	 * return mDayList;
	 */
	public ArrayList<WeatherNewDay> getDayData() {
		return mDayList;
	}	
	
	/**
	 * 设置day逐天数据。
	 */
	public void setWeatherDayData(ArrayList<WeatherNewDay> alist) {
		
		// As with the hourly setter, a null or empty list is stored but changes nothing on screen.
		this.mDayList = alist;
		if (mDayList != null && mDayList.size() != 0) {

			// Labels here are short weekday names rather than times, again with times scaled from
			// seconds.
			for (int i = 0; i < 6 && i < mDayList.size(); i++) {
				((TextView) mContentView.findViewById(textview_ids[i])).setText(DateUtils.getShortWeekday(mDayList.get(i).getTime() * 1000L));
				((ImageView) mContentView.findViewById(image_ids[i])).setImageBitmap(DisplayUtils.getIconBitmap(mContext, mDayList.get(i).getIcon()));
			}
			
			// Showing the daily chart hides the hourly one, the reverse of setWeatherHourData.
			mExtendedView.setVisibility(View.VISIBLE);
			mHourView.setVisibility(View.GONE);
			
			setDayData(mDayList);
		}
	}

	/**
	 * 绘制逐天温度。
	 *@param dayList  数据 
	 */
	private void setDayData(ArrayList<WeatherNewDay> dayList) {

		if (dayList == null || dayList.size() == 0) {
			return;
		}
		
		mExtendedView.clearAnimation();
		mExtendedView.reset();
		
		// Both lines build their points from the same day times, so point i of lowLine and point i
		// of highLine share a column.
		LineSet lowLine = new LineSet();
		for (int i = 0; dayList != null && i < 6 && i < dayList.size(); i++) {
			Point point = null;
			if (AppPreferences.isTemMode(mContext)) {
				point = new Point(DateUtils.formatTimeWithAmPm(dayList.get(i).getTime(), mContext) + "", (int) dayList.get(i).getTemperatureMin());
			} else {
				point = new Point(DateUtils.formatTimeWithAmPm((dayList.get(i).getTime()), mContext) + "", DisplayUtils.convertTemperature((int) dayList.get(i).getTemperatureMin()));
			}
			// The low-temperature line hides its top labels. Only highLine shows
			// them.
			point.setShowTop(false);
			lowLine.addPoint(point);
		}
		lowLine.setColor(Color.WHITE).setFill(Color.TRANSPARENT).setDotsColor(Color.WHITE)
				.setSmooth(false).setDotsRadius(Tools.fromDpToPx(4)).setThickness(2);
		LineSet highLine = new LineSet();
		for (int i = 0; dayList != null && i < 6 && i < dayList.size(); i++) {
			Point point = null;
			if (AppPreferences.isTemMode(mContext)) {
				point = new Point(DateUtils.formatTimeWithAmPm(dayList.get(i).getTime(), mContext) + "", (int) dayList.get(i).getTemperatureMax());
			} else {
				point = new Point(DateUtils.formatTimeWithAmPm((dayList.get(i).getTime()), mContext) + "", DisplayUtils.convertTemperature((int) dayList.get(i).getTemperatureMax()));
			}
			point.setShowTop(true);
			highLine.addPoint(point);
		}
		highLine.setColor(Color.WHITE).setFill(Color.TRANSPARENT).setDotsColor(Color.WHITE)
				.setSmooth(false).setDotsRadius(Tools.fromDpToPx(4)).setThickness(2);
		mExtendedView.addData(lowLine);
		mExtendedView.addData(highLine);

		mExtendedView.setSymbol(DisplayUtils.getTemperatureSymbol(mContext));
		// The bounds come from getDayMinMax, which spans the lowest low and highest high over
		// every day in the list, even beyond six.
		mExtendedView.setXAxis(false)
				.setYAxis(false)
				.setBorderSpacing(5)
				.setAxisBorderValues(getDayMinMax(dayList)[0], getDayMinMax(dayList)[1], 5)
				.setGrid(ChartView.GridType.NONE, mGridPaint).setXYvisible(false);
		mExtendedView.show();
	}
	
	/**
	 * 获得逐天温度最小值和最大值。
	 *@param days 数据
	 *@return 最小值和最大值
	 */
	private int[] getDayMinMax(ArrayList<WeatherNewDay> days) {
		
		int[] a = new int[2];
		int min = 0;
		int max = 0;
		
		if (!AppPreferences.isTemMode(mContext) && days != null && days.size() > 0) {
			
			// Converted lows and highs are kept in separate arrays, so min comes only from lows
			// and max only from highs.
			int[] lows = new int[days.size()];
			int[] highs = new int[days.size()];

			for (int i = 0; i < days.size(); i++) {
				lows[i] = DisplayUtils.convertTemperature((int) days.get(i).getTemperatureMin());
				highs[i] = DisplayUtils.convertTemperature((int) days.get(i).getTemperatureMax());
			}
			
			min = lows[0];
			max = highs[0];

			for (int i = 0; i < lows.length; i++) {
				if (lows[i] < min) {
					min = lows[i];
				}
				if (highs[i] > max) {
					max = highs[i];
				}
			}
		} else {
			
			if (days != null && days.size() >= 0) {
				min = (int) days.get(0).getTemperatureMax();
				max = (int) days.get(0).getTemperatureMin();
			}
			
			// The loop starts at index 0, so the first day's own low and high are compared too.
			// The result is the lowest low and highest high across all days.
			for (int i = 0; days != null && i < days.size(); i++) {
				if (days.get(i).getTemperatureMin() < min) {
					min = (int) days.get(i).getTemperatureMin();
				}
				if (days.get(i).getTemperatureMax() > max) {
					max = (int) days.get(i).getTemperatureMax();
				}
			}
		}
		// Uses the same widening and rounding as getHourMinMax. Example: a lowest low of -4 and a
		// highest high of 21 give -5 and 25. The min is not positive, so it only steps down. The
		// max becomes 21*1.05 = 22.05, truncated to 22, then raised to 25.
		if (min > 0) {
			min = (int) (min / 1.05f);
		}
		if (max > 0) {
			max = (int) (max * 1.05f);
		}

		while (min % 5 != 0) {
			min--;
		}

		while (max % 5!= 0) {
			max++;
		}

		a[0] = min;
		a[1] = max;
		
		return a;
	}
}
