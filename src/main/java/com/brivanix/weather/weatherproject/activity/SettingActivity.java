/*
 * Runs the weather app's settings screen: it reads stored preferences into switches and labels,
 * writes them back as the user changes them, and reports changes to the activity that launched it.
 * onCreate injects the views, fills them through refreshSettingValues, and only then attaches
 * listeners through setupListeners, so the initial setChecked calls cause no saves or broadcasts.
 * Row clicks open choice dialogs, a time picker or the city list; each choice is stored through
 * AppPreferences and its label refreshed. The shared resultIntent gathers extras such as city_id,
 * temUnitsChange and wind_units and is handed back through setResult when the screen closes.
 */
package com.brivanix.weather.weatherproject.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.bean.WeatherNewCurrently;
import com.brivanix.weather.weatherproject.service.BackService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import ads.core.WeatherLoader;
import ads.core.EventLogger;
import ads.core.AnalyticsEventLogger;
import ads.core.AppPreferences;
import ads.core.ScrollHelper;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends AppCompatActivity {

	@ViewInject(R.id.main_bg)
	RelativeLayout mainLayout;
	@ViewInject(R.id.toolbar)
	Toolbar toolbar;
	@ViewInject(R.id.cb_lock_screen)
	SwitchCompat lockScreenSwitch;
	@ViewInject(R.id.cb_remind)
	SwitchCompat remindSwitch;
	@ViewInject(R.id.cb_notification)
	SwitchCompat notificationSwitch;
	@ViewInject(R.id.tv_auto_refresh_content)
	TextView autoRefreshText;
	@ViewInject(R.id.tv_use_current_local_content)
	TextView currentLocationText;
	@ViewInject(R.id.tv_unit_content)
	TextView temperatureUnitText;
	@ViewInject(R.id.scrollview)
	ScrollView scrollView;
	@ViewInject(R.id.float_switch)
	SwitchCompat floatSwitch;
	@ViewInject(R.id.tv_weather_remind_content)
	TextView remindTimeText;
	@ViewInject(R.id.tv_unit_content_wind)
	TextView windUnitText;
	@ViewInject(R.id.tv_unit_content_pressure)
	TextView pressureUnitText;
	@ViewInject(R.id.tv_unit_content_distance)
	TextView distanceUnitText;
	/**
	 * Request code for CityListActivity; onActivityResult ignores results that carry any other
	 * code.
	 */
	private final int cityRequestCode = 500;
	/**
	 * Reassigned in onCreate to the launching intent; extras put on it are returned to the caller
	 * through setResult.
	 */
	private Intent resultIntent = getIntent();
	/**
	 * Static, so all instances share one flag and onCreate does not reset it; the toolbar back
	 * arrow reads it to choose RESULT_OK or RESULT_CANCELED.
	 */
	public static boolean settingsChanged = false;
	/**
	 * Temperature mode when the screen opened, stored as a dialog position: 0 when isTemMode is
	 * true, 1 otherwise, the same mapping as checkedPosition in showTemperatureModeDialog.
	 */
	private int initialTempMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);
		resultIntent = getIntent();
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		}
		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set only by the city result, the temperature dialog and the
				// auto-refresh dialog; the wind, pressure and distance dialogs only add extras, so
				// after those alone this path returns RESULT_CANCELED.
				if (settingsChanged) {
					setResult(RESULT_OK, resultIntent);
				} else {
					setResult(RESULT_CANCELED, resultIntent);
				}
				// finish only schedules the close, so the log call after it still runs with a live
				// context.
				finish();
				EventLogger.getInstance(SettingActivity.this).logEvent("设置界面", "点击", "toolbar_返回");
			}

		});

		ScrollHelper.setup(scrollView);

		// Skipped when the stored value is -1, which leaves the layout's own background in place.
		if(AppPreferences.getBackgroundRes(this) != -1) {
			mainLayout.setBackgroundResource(AppPreferences.getBackgroundRes(this));
		}

		// Must run before setupListeners: the setChecked calls inside it would otherwise fire the
		// checked-change listeners and re-save preferences or send a broadcast.
		refreshSettingValues();

		setupListeners();
		// Captured once, so later temperature choices are compared with the mode the screen opened
		// with, not with the previous choice.
		initialTempMode = AppPreferences.isTemMode(getApplicationContext()) ? 0 : 1;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flags are set again each time the window regains focus, for example after a dialog
		// closes, so the status and navigation bars stay hidden.
		if (hasFocus) {

			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION );
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen in a static field of MainAppActivity every time it comes to the
		// front.
		MainAppActivity.currentActivity=this;
		// 显示单位
		String[] windArrays = getResources().getStringArray(R.array.wind_units);
		// Each stored unit is an index into its string array; an index outside the array would
		// throw here, so the setters must only store dialog positions.
		windUnitText.setText(windArrays[AppPreferences.getWindUnits(this)]);
		// 显示单位
		String[] pressureArrays = getResources().getStringArray(R.array.pressure);
		pressureUnitText.setText(pressureArrays[AppPreferences.getPressureUnits(this)]);
		String[] distanceArrays = getResources().getStringArray(R.array.diatance_units);
		distanceUnitText.setText(distanceArrays[AppPreferences.getDistanceUnits(this)]);
	}

	/**
	 * Formats the stored reminder time for the label. In 24-hour mode both parts are zero-padded:
	 * hour 0, minute 5 gives "00:05". In 12-hour mode only the minute is padded: 0:05 gives "12:05
	 * AM", 12:07 gives "12:07 PM" and 13:07 gives "1:07 PM".
	 */
	private void updateRemindTime() {
		int hour = AppPreferences.getRemindHour(this);
		int min = AppPreferences.getRemindMinute(this);
		String stringhour = hour + "";
		String minstr = min + "";
		if (hour < 10) {
			stringhour = "0" + stringhour;
		}
		if (min < 10) {
			minstr = "0" + minstr;
		}

		if (DateFormat.is24HourFormat(SettingActivity.this)) {
			remindTimeText.setText(stringhour + ":" + minstr);
		} else {
			int hours = 0;
			if (hour < 12) {	//AM
				hours = hour == 0 ? 12 : hour;
				remindTimeText.setText(hours + ":" + minstr + " AM");
			} else {				//PM
				hours = hour == 12 ? 12 : hour - 12;
				remindTimeText.setText(hours + ":" + minstr + " PM");
			}
		}
	}

	/**
	 * Copies every stored setting onto its view: reminder time, city name, temperature unit,
	 * auto-refresh text and the four switches.
	 */
	private void refreshSettingValues() {
		updateRemindTime();

		int cityId = AppPreferences.getNeedShowCity(this);
		WeatherNewCurrently bean = WeatherLoader.getInstance().getCurrentWeather(this, cityId);
		// With no cached weather for the chosen city, the location label keeps its layout text.
		if (bean != null) {
			currentLocationText.setText(bean.getCityName());
		}

		// A true isTemMode is shown with the tem_fahrenheit string, false with tem_celsius.
		if (AppPreferences.isTemMode(getApplicationContext())) {
			temperatureUnitText.setText(getString(R.string.tem_fahrenheit));
		} else {
			temperatureUnitText.setText(getString(R.string.tem_celsius));
		}

		String[] refreshTimeValues = getResources().getStringArray(
				R.array.auto_refresh_values);
		String[] refreshTimes = getResources().getStringArray(
				R.array.auto_refresh_text);
		// The stored interval is matched as text against auto_refresh_values, and the same index
		// picks the label from auto_refresh_text; the two arrays must stay aligned. With no match,
		// the label keeps its layout text.
		long refreshTime = AppPreferences.getAutoRefreshTime(this);
		String refreshTimeString = refreshTime + "";
		if (refreshTimeString != null) {
			for (int i = 0; i < refreshTimeValues.length; i++) {
				if (refreshTimeValues[i].equals(refreshTimeString)) {// 找到自动刷新的对应文本和数值
					autoRefreshText.setText(refreshTimes[i]);
					break;
				}
			}
		}
		// The switches get no listeners until after this method returns, so these calls only set
		// the visual state.
		remindSwitch.setChecked(AppPreferences.isRemindCheckbox(this));
		notificationSwitch
				.setChecked(AppPreferences.isNotificationSwitch(this));
		lockScreenSwitch.setChecked(AppPreferences.isScreenLock(this));
		floatSwitch.setChecked(AppPreferences.isFloatEnable(this));
	}

	/**
	 * Each of the three confirmable switches gets two listeners. The checked-change listener saves
	 * the new state, and the click listener decides whether to ask before turning the feature off.
	 * The float switch gets only a checked-change listener.
	 */
	private void setupListeners() {
		// 通知栏开关监听
		notificationSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						AppPreferences.setNotificationSwitch(
								getApplicationContext(), isChecked);
						if(isChecked){
							EventLogger.getInstance(SettingActivity.this).logEvent("设置界面", "点击", "通知_on");
							AnalyticsEventLogger.getInstance(SettingActivity.this).logStringParam("设置界面", "点击", "通知_on");
						}else{
							EventLogger.getInstance(SettingActivity.this).logEvent("设置界面", "点击", "通知_off");
							AnalyticsEventLogger.getInstance(SettingActivity.this).logStringParam("设置界面", "点击", "通知_off");
						}
						// Sent on every change, including the one caused by the dialog's keep-it
						// button, so receivers see each save.
						sendBroadcast(new Intent("notification_switch"));
					}
				});

		// SwitchCompat toggles its state before calling the click listener, so here unchecked
		// means the user has just turned it off and the checked-change listener has already saved
		// false.
		notificationSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!notificationSwitch.isChecked()){
					EventLogger.getInstance(SettingActivity.this).logOccurrence("notification对话框", "出现");
					AnalyticsEventLogger.getInstance(SettingActivity.this).logSelection("notification对话框", "出现");
					final Dialog dialog = new Dialog(SettingActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog);
					dialog.setContentView(R.layout.notification_alert_dialog);
					// Not cancelable, so the dialog closes only through one of its two buttons and
					// the switch is always left in a chosen state.
					dialog.setCancelable(false);
					dialog.show();
					dialog.findViewById(R.id.turn_off).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							EventLogger.getInstance(SettingActivity.this).logOccurrence("notification对话框","turn off");
							AnalyticsEventLogger.getInstance(SettingActivity.this).logSelection("notification对话框","turn off");
							// The switch is already off, so this does not change state and fires
							// no listener.
							notificationSwitch.setChecked(false);
							dialog.dismiss();
						}
					});
					dialog.findViewById(R.id.ignore).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							EventLogger.getInstance(SettingActivity.this).logOccurrence("notification对话框","keep it");
							AnalyticsEventLogger.getInstance(SettingActivity.this).logSelection("notification对话框","keep it");
							// Turning the switch back on fires the checked-change listener again,
							// which saves true, logs and broadcasts.
							notificationSwitch.setChecked(true);
							dialog.dismiss();
						}
					});

				}
				else{
					// The switch is already on after the toggle, so this call changes nothing and
					// fires no listener.
					notificationSwitch.setChecked(true);
				}
			}
		});

		// Same confirm-before-off pattern as the notification switch, applied to the lock-screen
		// setting.
		lockScreenSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!lockScreenSwitch.isChecked()){
					EventLogger.getInstance(SettingActivity.this).logOccurrence("设置界面锁屏对话框", "出现");
					AnalyticsEventLogger.getInstance(SettingActivity.this).logSelection("设置界面锁屏对话框", "出现");
					final Dialog dialog = new Dialog(SettingActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog);
					dialog.setContentView(R.layout.screenlock_alert_dialog);
					dialog.setCancelable(false);
					dialog.show();
					dialog.findViewById(R.id.turn_off).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							EventLogger.getInstance(SettingActivity.this).logOccurrence("设置界面锁屏对话框","turn off");
							AnalyticsEventLogger.getInstance(SettingActivity.this).logSelection("设置界面锁屏对话框","turn off");
							lockScreenSwitch.setChecked(false);
							dialog.dismiss();
						}
					});
					dialog.findViewById(R.id.ignore).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							EventLogger.getInstance(SettingActivity.this).logOccurrence("设置界面锁屏对话框","keep it");
							AnalyticsEventLogger.getInstance(SettingActivity.this).logSelection("设置界面锁屏对话框","keep it");
							lockScreenSwitch.setChecked(true);
							dialog.dismiss();
						}
					});

				}
				else{
					lockScreenSwitch.setChecked(true);
				}
			}

		});

		// Same pattern for the reminder switch; here the button listeners are attached before
		// show().
		remindSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!remindSwitch.isChecked()){
					EventLogger.getInstance(SettingActivity.this).logOccurrence("设置界面定时提醒对话框", "出现");
					AnalyticsEventLogger.getInstance(SettingActivity.this).logSelection("设置界面定时提醒对话框", "出现");
					final Dialog dialog = new Dialog(SettingActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog);
					dialog.setContentView(R.layout.remind_alert_dialog);
					dialog.setCancelable(false);
					dialog.findViewById(R.id.turn_off).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							EventLogger.getInstance(SettingActivity.this).logOccurrence("设置界面定时提醒对话框","turn off");
							AnalyticsEventLogger.getInstance(SettingActivity.this).logSelection("设置界面定时提醒对话框","turn off");
							remindSwitch.setChecked(false);
							dialog.dismiss();
						}
					});
					dialog.findViewById(R.id.ignore).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							EventLogger.getInstance(SettingActivity.this).logOccurrence("设置界面定时提醒对话框","keep it");
							AnalyticsEventLogger.getInstance(SettingActivity.this).logSelection("设置界面定时提醒对话框","keep it");
							dialog.dismiss();
							remindSwitch.setChecked(true);
						}
					});
					dialog.show();

				}
				else{
					remindSwitch.setChecked(true);
				}
			}
		});

		// 定时提醒监听
		remindSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Saves every change, whether it comes from the user, the dialog buttons or a row
				// click.
				AppPreferences.setRemindCheckbox(SettingActivity.this,
						isChecked);
			}
		});

		// 锁屏开关监听
		lockScreenSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						AppPreferences.setScreenLock(SettingActivity.this,
								isChecked);
					}
				});

		// 悬浮窗开关监听
		floatSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// The float switch has no confirmation dialog, so each toggle is saved at
						// once.
						AppPreferences.setFloatEnable(SettingActivity.this,
								isChecked);

					}
				});
	}

	/**
	 * A row click does not toggle a switch by itself, so the lock-screen and notification rows
	 * below read the switch before any change, unlike the switch click listeners.
	 */
	@OnClick({ R.id.rl_unit, R.id.rl_local, R.id.rl_auto_refresh,
		R.id.rl_notification, R.id.rl_remind, R.id.rl_lockScreen,
		R.id.rl_unit_wind, R.id.rl_unit_pressure, R.id.rl_unit_distance })
	public void onSettingRowClick(View v) {
		switch (v.getId()) {
		case R.id.rl_unit:
			EventLogger.getInstance(this).logOccurrence("按钮点击", "设置页面温度单位按钮");
			showTemperatureModeDialog();
			break;
		case R.id.rl_local:
			EventLogger.getInstance(this).logOccurrence("按钮点击", "设置页面位置按钮");
			Intent intent = new Intent(this, CityListActivity.class);
			// The chosen city comes back through onActivityResult under cityRequestCode.
			startActivityForResult(intent, cityRequestCode);

			break;
		case R.id.rl_auto_refresh:
			EventLogger.getInstance(this).logOccurrence("按钮点击", "设置页面自动刷新按钮");
			showAutoRefreshDialog();
			break;
		case R.id.rl_lockScreen:
			// Here a checked switch means the feature is still on; only the turn-off button
			// changes it, and keep-it just closes the dialog.
			if(lockScreenSwitch.isChecked()){
				EventLogger.getInstance(this).logOccurrence("设置界面锁屏对话框", "出现");
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog);
				dialog.setContentView(R.layout.screenlock_alert_dialog);
				dialog.setCancelable(false);
				dialog.show();
				dialog.findViewById(R.id.turn_off).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EventLogger.getInstance(SettingActivity.this).logOccurrence("设置界面锁屏对话框","turn off");
						lockScreenSwitch.setChecked(false);
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.ignore).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EventLogger.getInstance(SettingActivity.this).logOccurrence("设置界面锁屏对话框","keep it");
						dialog.dismiss();
					}
				});

			}
			else{
				// Turning the switch on fires its checked-change listener, which saves true.
				lockScreenSwitch.setChecked(true);
			}
			EventLogger.getInstance(this).logOccurrence("按钮点击", "设置页面锁屏按钮");
			break;
		case R.id.rl_remind:
			int hour = AppPreferences.getRemindHour(this);
			int min = AppPreferences.getRemindMinute(this);
			// Opens a 24-hour picker preset to the stored hour and minute with seconds at 0. The
			// callback stores both values and rebuilds the label through updateRemindTime. The
			// reminder switch is not touched.
			TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
					AppPreferences.setRemindHour(SettingActivity.this, hourOfDay);
					AppPreferences.setRemindMinute(SettingActivity.this, minute);
					updateRemindTime();
				}
			}, hour, min, 0, true);
			tpd.setAccentColor(getResources().getColor(R.color.tool_btn_color));
			tpd.show(getFragmentManager(), "dialog");
			break;
		case R.id.rl_notification:
			EventLogger.getInstance(this).logOccurrence("按钮点击", "设置页面通知按钮");
			// While notifications are on, a confirmation dialog is shown. Otherwise the switch is
			// turned on directly, and its checked-change listener saves the value and broadcasts.
			if (notificationSwitch.isChecked()) {
				EventLogger.getInstance(this).logOccurrence("notification对话框", "出现");
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog);
				dialog.setContentView(R.layout.notification_alert_dialog);
				dialog.setCancelable(false);
				dialog.show();
				dialog.findViewById(R.id.turn_off).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EventLogger.getInstance(SettingActivity.this).logOccurrence("notification对话框","turn off");
						notificationSwitch.setChecked(false);
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.ignore).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EventLogger.getInstance(SettingActivity.this).logOccurrence("notification对话框","keep it");
						dialog.dismiss();
					}
				});

			} else {
				EventLogger.getInstance(this).logOccurrence("notification对话框", "打开");
				notificationSwitch.setChecked(true);
			}
			// Sent on every notification-row click, before any dialog choice is made.
			sendBroadcast(new Intent("weather_temp_unit_change"));
			break;
		case R.id.rl_unit_wind:
			EventLogger.getInstance(this).logOccurrence("按钮点击", "设置页面风速单位按钮");
			showWindUnitDialog();
			break;
		case R.id.rl_unit_pressure:
			EventLogger.getInstance(this).logOccurrence("按钮点击", "设置页面压力单位按钮");
			showPressureUnitDialog();
			break;
		case R.id.rl_unit_distance:
			EventLogger.getInstance(this).logOccurrence("按钮点击", "设置页面距离单位按钮");
			showDistanceUnitDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled city pick, leaves the result untouched.
		if (requestCode == cityRequestCode && resultCode == RESULT_OK) {
			// A full weather bean carries both the name and the id, so the label can be updated.
			// The bare city_id fallback updates only the returned extra, and the label keeps its
			// old text.
			if ((data != null) && data.hasExtra("bean")) {
				WeatherNewCurrently returnBean = data.getParcelableExtra("bean");
				currentLocationText.setText(returnBean.getCityName());

				resultIntent.putExtra("city_id", returnBean.getCity_id());
				// The result is set at once, so both the back button and the toolbar arrow return
				// the new city_id.
				setResult(RESULT_OK, resultIntent);
				settingsChanged = true;
			} else if ((data != null) && data.hasExtra("city_id")) {
				resultIntent.putExtra("city_id", data.getIntExtra("city_id", -1));
				setResult(RESULT_OK, resultIntent);
				settingsChanged = true;
			}
		}
	}

	/**
	 * Shows the auto-refresh choices with the stored interval preselected. A choice is saved,
	 * shown, and passed to BackService.
	 */
	private void showAutoRefreshDialog() {
		final String[] refreshTimeValues = this.getResources().getStringArray(
				R.array.auto_refresh_values);
		final String[] refreshTimes = this.getResources().getStringArray(
				R.array.auto_refresh_text);
		long refreshTime = AppPreferences.getAutoRefreshTime(this);

		String refreshTimeString = refreshTime + "";
		// Stays 0 when the stored interval matches no entry, so the first choice is preselected.
		int position = 0;
		if (refreshTimeString != null) {
			for (int i = 0; i < refreshTimeValues.length; i++) {
				if (refreshTimeValues[i].equals(refreshTimeString)) {// 找到自动刷新的对应文本和数值
					position = i;
					break;
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
		builder.setSingleChoiceItems(R.array.auto_refresh_text, position,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						settingsChanged = true;
						// Each auto_refresh_values entry must parse as a long, or this throws
						// NumberFormatException.
						long refreshTime = Long
								.parseLong(refreshTimeValues[which]);
						String refreshTimeString = refreshTimes[which];
						autoRefreshText.setText(refreshTimeString);
						EventLogger.getInstance(SettingActivity.this).logEvent( "设置界面", "点击", "自动刷新_"+refreshTimeString);
						AppPreferences.setAutoRefreshTime(
								SettingActivity.this, refreshTime);
						// The auto_refresh_time extra is set to true so BackService gets the start
						// request right after the new interval is saved.
						Intent intent = new Intent(SettingActivity.this,
								BackService.class);
						intent.putExtra("auto_refresh_time", true);
						SettingActivity.this.startService(intent);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void showDistanceUnitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
		builder.setTitle(R.string.Distance_units);
		// The stored distance index is both the preselected position and, after a choice, the
		// value saved.
		builder.setSingleChoiceItems(R.array.diatance_units, AppPreferences.getDistanceUnits(this), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppPreferences.setDistanceUnits(SettingActivity.this, which);
				dialog.dismiss();
				// All three unit dialogs put this same extra on the result intent.
				resultIntent.putExtra("wind_units", true);
				String[] dArrays =SettingActivity.this.getResources().getStringArray(R.array.diatance_units);
				distanceUnitText.setText(dArrays[which]);
				EventLogger.getInstance(SettingActivity.this).logEvent("设置界面", "点击", "距离单位_"+dArrays[which]);
			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}

	private void showPressureUnitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
		builder.setTitle(R.string.pressure_units);
		builder.setSingleChoiceItems(R.array.pressure, AppPreferences.getPressureUnits(this), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppPreferences.setPressureUnits(SettingActivity.this, which);
				dialog.dismiss();
				String[] pArrays =SettingActivity.this.getResources().getStringArray(R.array.pressure);
				pressureUnitText.setText(pArrays[which]);
				EventLogger.getInstance(SettingActivity.this).logEvent("设置界面", "点击", "压力单位_"+pArrays[which]);
				// Unlike the temperature and auto-refresh dialogs, this does not set
				// settingsChanged.
				resultIntent.putExtra("wind_units", true);
			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}

	private void showWindUnitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
		builder.setTitle(R.string.wind_units_title);
		builder.setSingleChoiceItems(R.array.wind_units, AppPreferences.getWindUnits(this), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppPreferences.setWindUnits(SettingActivity.this, which);
				dialog.dismiss();
				String[] windArrays = getResources().getStringArray(R.array.wind_units);
				windUnitText.setText(windArrays[which]);
				EventLogger.getInstance(SettingActivity.this).logEvent("设置界面", "点击", "风速单位_"+windArrays[which]);
				resultIntent.putExtra("wind_units", true);
			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}

	private void showTemperatureModeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
		builder.setTitle(R.string.chose_weather_mode_dialog);
		// Position 0 stands for isTemMode true and 1 for false, so which can be compared directly
		// with initialTempMode.
		int checkedPosition = AppPreferences.isTemMode(getApplicationContext()) ? 0 : 1;
		builder.setSingleChoiceItems(R.array.temperature_mode, checkedPosition, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing 0 stores true and shows tem_fahrenheit_icon; choosing 1 stores false
				// and shows tem_celsius_icon.
				if (which == 0) {
					AppPreferences.setTemMode(getApplicationContext(), true);
					EventLogger.getInstance(SettingActivity.this).logEvent("设置界面", "点击", "单位_摄氏度");
					temperatureUnitText.setText(getString(R.string.tem_fahrenheit_icon));
				} else {
					EventLogger.getInstance(SettingActivity.this).logEvent("设置界面", "点击", "单位_华氏度");
					AppPreferences.setTemMode(getApplicationContext(), false);
					temperatureUnitText.setText(getString(R.string.tem_celsius_icon));
				}
				// temUnitsChange reflects the net change since opening. If the screen opened with
				// mode true (0), choosing 1 gives true, and choosing 0 later gives false again.
				// settingsChanged becomes true either way.
				if (initialTempMode != which) {
					resultIntent.putExtra("temUnitsChange", true);
					settingsChanged = true;
				} else {
					resultIntent.putExtra("temUnitsChange", false);
					settingsChanged = true;
				}
				// Sent after every choice, even one that matches the current mode.
				sendBroadcast(new Intent("weather_temp_unit_change"));

				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.create().show();

	}

	@Override
	public void onBackPressed() {
		// The system back button always returns RESULT_OK with whatever extras resultIntent holds.
		// setResult must come before super.onBackPressed, which finishes the activity.
		setResult(RESULT_OK, resultIntent);
		EventLogger.getInstance(this).logEvent("设置界面", "点击", "back_返回");
		super.onBackPressed();
	}
}
