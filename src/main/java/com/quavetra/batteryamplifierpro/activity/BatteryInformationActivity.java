/*
 * Shows live battery details on one screen and offers a button that ends the background processes
 * of other launchable apps. onCreate loads the layout, looks up the views in init and registers a
 * receiver for battery-change broadcasts. Each broadcast recomputes the percentage, fills the text
 * views, picks plug and battery images, and refreshes a time-left estimate. That estimate keeps
 * its state in default shared preferences (last level, its timestamp, a running sum of seconds per
 * percent and a sample count), so it carries over between launches. The receiver is unregistered
 * in onDestroy, and the clean-up work runs on a separate thread behind a progress dialog.
 */
package com.quavetra.batteryamplifierpro.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetra.batteryamplifierpro.R;
import com.quavetra.batteryamplifierpro.dialog.TransparentProgressDialog;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BatteryInformationActivity extends Activity implements View.OnClickListener{
	private TextView tvBatteryLevel,tvTimeLeftHour,tvTimeLeftMinut, tvTemperature, tvCapacity, tvVoltage, tvHelth,tvOsName,tvtechnology;
	private Button btnCleanUpButton;
	private ImageView ivPlugType,ivBattery,ivSetting;
	private LinearLayout llOsName;
	private TransparentProgressDialog transProgressDialog;
	/**
	 * Holds the release name built by determinCurrentVerName; onClick shows it in a toast for the
	 * OS row, and it is rebuilt on every battery broadcast.
	 */
	private StringBuilder builder;
	SharedPreferences preferences;
	/**
	 * Working values of getBatteryTimeLeft, kept as fields but rewritten on each call.
	 */
	private int batteryLevelDrop;
	private long elapsedSeconds,timeLeft,elapsedSecondsTotal,hours,minute;
	/**
	 * Static, so it is shared by every instance; it starts true and onConfigurationChanged sets it
	 * to false.
	 */
	public static  boolean onrotaion = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.battery_information_screen);
		// init must run after setContentView because it looks views up in that layout, and before
		// the receiver is registered because the first broadcast writes to those views and reads
		// the preferences set here.
		init();
		registerBatteryLevelReceiver();

	}
	public void init(){
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		transProgressDialog = new TransparentProgressDialog(this,R.drawable.spinner75);
		tvBatteryLevel = (TextView) findViewById(R.id.tvBatteryLevel);
		tvTemperature = (TextView) findViewById(R.id.tvTemperature);
		tvVoltage = (TextView) findViewById(R.id.tvVoltage);
		tvCapacity = (TextView) findViewById(R.id.tvCapacity);
		tvHelth = (TextView) findViewById(R.id.tvHelth);
		tvtechnology = (TextView) findViewById(R.id.tvtechnology);
		tvOsName = (TextView) findViewById(R.id.tvOsName);
		ivPlugType = (ImageView) findViewById(R.id.ivPlugType);
		tvTimeLeftHour = (TextView) findViewById(R.id.tvTimeLeftHour);
		tvTimeLeftMinut = (TextView) findViewById(R.id.tvTimeLeftMinut);
		btnCleanUpButton = (Button) findViewById(R.id.btnCleanUpButton);
		llOsName = (LinearLayout) findViewById(R.id.llOsName);
		ivBattery = (ImageView) findViewById(R.id.ivBattery);
		ivSetting = (ImageView) findViewById(R.id.ivSetting);
		ivSetting.setOnClickListener(this);
		llOsName.setOnClickListener(this);
		btnCleanUpButton.setOnClickListener(this);
	}
	/**
	 * 	battery plug type detection AC and USB
	 * @param plugged
	 * @return
	 */
	private String getPlugType(int plugged) {
		// Only AC and USB get labels; any other plugged value, including 0 when running on
		// battery, stays Unknown, which makes the receiver hide the plug icon.
		String plugType = "Unknown";
		switch (plugged) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			plugType = "AC";
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			plugType = "USB";
			break;
		}
		return plugType;
	}
	private String getHealth(int health) {
		// Health codes not listed here fall through to Unknown.
		String healthString = "Unknown";
		switch (health) {
		case BatteryManager.BATTERY_HEALTH_DEAD:
			healthString = "Dead";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			healthString = "Good";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			healthString = "Over heat";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			healthString = "Over Voltage";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			healthString = "Unspecified failure";
			break;
		}
		return healthString;
	}
	/**
	 * Maps a battery status code to a readable label.
	 * @param status
	 * @return
	 */
	private String getStatus(int status) {
		String statusString = "Unknown";
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			statusString = "Charging";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			statusString = "Discharge";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			statusString = "Full";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			statusString = "Not Charging";
			break;
		}
		return statusString;
	}
	/**
	 * Reads the battery capacity through the hidden PowerProfile class.
	 * @return
	 */
	private double getBatteryCapacity() {
	    Object mPowerProfile = null;

	    final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
	    try {
	        mPowerProfile = Class.forName(POWER_PROFILE_CLASS)
	                .getConstructor(Context.class).newInstance(this);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    double batteryCapacity = 0.0;
		// If constructing the profile failed, mPowerProfile is still null, this invoke throws, and
		// the method returns 0.0, which the receiver then shows as 0.
		try {
			batteryCapacity = (Double) Class
			            .forName(POWER_PROFILE_CLASS)
			            .getMethod("getBatteryCapacity")
			            .invoke(mPowerProfile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return batteryCapacity;
	}
	/**
	 * get a current version which user already using.
	 */
	public void determinCurrentVerName() {
		builder = new StringBuilder();

		Field[] fields = Build.VERSION_CODES.class.getFields();
		for (Field field : fields) {

			String fieldName = field.getName();
			int fieldValue = -1;
			try {
				// For static fields the object passed to getInt is ignored, so any instance works;
				// a failed read leaves -1, which matches no SDK level.
				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// Every field whose value equals the running SDK level is appended with no separator,
			// so the result is a constant name, not a version number.
			if (fieldValue == Build.VERSION.SDK_INT) {
				builder.append(fieldName);
			}
		}
		tvOsName.setText(builder.toString());
		System.out.println("OS: "+builder.toString());
	}
	/*-----------------------------------------------------------------------------------------------------*/
	//	Battery level change event generated and detected 
	/*-----------------------------------------------------------------------------------------------------*/
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		private int capacity;

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
			String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,0);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			// Voltage arrives in millivolts and temperature in tenths of a degree Celsius; holding
			// them as floats keeps decimals in the divisions below, e.g. 315 becomes 31.5.
			float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			float temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			int level = 0; // Percentage value will be stored here...
			Log.i("BatteryLevel", intent.getExtras().toString());
			// Guards against missing extras (-1) and a zero scale, leaving the level at 0. Integer
			// division truncates: raw 45 of scale 50 gives 90, raw 7 of 9 gives 77.
			if (rawlevel >= 0 && scale > 0) {
				level = (rawlevel * 100) / scale;
			}
			// The reflective lookup runs again on every broadcast.
			capacity =(int) getBatteryCapacity();
			
			// Set all the values to the textfields 
			tvBatteryLevel.setText(level+ "%");
			tvTemperature.setText(String.valueOf(temperature / 10));
			tvVoltage.setText(String.valueOf(voltage / 1000));
			tvCapacity.setText(String.valueOf(capacity));
			tvHelth.setText(getHealth(health));
			tvtechnology.setText(technology);
			// Both run on each broadcast, so the OS name and the time estimate refresh with every
			// battery change.
			determinCurrentVerName();
			getBatteryTimeLeft(level);
			/*	Set plug images along with battery level images      */
			if (getPlugType(plugged).equalsIgnoreCase("AC")) {
				ivPlugType.setVisibility(View.VISIBLE);
				ivPlugType.setBackgroundResource(R.drawable.plug_icon_ac);
			} else if (getPlugType(plugged).equalsIgnoreCase("USB")) {
				ivPlugType.setVisibility(View.VISIBLE);
				ivPlugType.setBackgroundResource(R.drawable.plug_icon_usb);
			} else {
				ivPlugType.setVisibility(View.GONE);
			}
			/*  draw a battery level according to its level  scale------------>*/
			if (level >= 0 && level <=8) {
				ivBattery.setBackgroundResource(R.drawable.b0_8);
			} else if (level >= 9 && level <=20) {
				ivBattery.setBackgroundResource(R.drawable.b9_20);
			} else if (level >= 21 && level <=40) {
				ivBattery.setBackgroundResource(R.drawable.b21_40);
			} else if (level >= 41 && level <=60) {
				ivBattery.setBackgroundResource(R.drawable.b41_60);
			} else if (level >= 61 && level <=80) {
				ivBattery.setBackgroundResource(R.drawable.b61_80);
			}
			else if (level >= 81 && level <=91) {
				ivBattery.setBackgroundResource(R.drawable.b81_91);
			}
			else {
				ivBattery.setBackgroundResource(R.drawable.b100);
			}
		}
	};
	/**
	 * registering a battery receiver
	 */
	private void registerBatteryLevelReceiver() {
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state right away
		// instead of waiting for the next change.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, filter);
	}
	/**
	 * unregister battery receiver
	 */
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so broadcasts stop reaching the views of a
		// destroyed activity.
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}
	/**
	 * Calculating the battery time left before switch off
	 * 
	 * Algorithm of fetching time is explain here....
	 * how its measured timeElapsed(in seconds)/ differenceOfLevelenceTimeElapsed 
	 * (multipy)
	 * battery percentage is calculating how much battery elapsed or 
	 * calculated with highest to lowest.
	 * @param batteryLevel
	 */
	private void getBatteryTimeLeft(int batteryLevel){
		// Seconds since the epoch, the same unit stored under STS, so the subtraction below yields
		// elapsed seconds.
		Long tsLong = System.currentTimeMillis()/1000;
		// A drop is only seen when the stored level (default 0) is higher, so a first-ever reading
		// takes the else branch and just records a baseline; inside this branch the drop is at
		// least 1, so the division below cannot be by zero.
		if(batteryLevel<preferences.getInt("BTX", 0)){
			batteryLevelDrop=preferences.getInt("BTX", 0)-batteryLevel;
			elapsedSeconds =tsLong-preferences.getLong("STS", 0);
			long batterydecay = preferences.getLong("batteryDecay",420);
			long totalCount = preferences.getLong("totalCount",1);
			totalCount=totalCount+1;
			// The stored value is a running sum of seconds-per-percent samples, with 420 and a
			// count of 1 as the starting values before any drop.
			preferences.edit().putLong("batteryDecay", batterydecay+(elapsedSeconds/batteryLevelDrop)).commit();
			// The average divides the updated sum by the updated count. Example: stored level 80
			// set 600 s ago, now 78: drop 2, 300 s per percent; sum 420+300=720, count 2, average
			// 360, time left 78*360=28080 s.
			batterydecay=(batterydecay+(elapsedSeconds/batteryLevelDrop))/totalCount;
			preferences.edit().putLong("totalCount", totalCount).commit();
			timeLeft =batteryLevel * batterydecay;
			hours = TimeUnit.SECONDS.toHours(timeLeft);
			// Minutes are the remainder after whole hours: 28080 s is 468 minutes, minus 7*60
			// gives 48, shown as 7 and 48.
			minute = TimeUnit.SECONDS.toMinutes(timeLeft)-TimeUnit.SECONDS.toHours(timeLeft)*60;
			tvTimeLeftHour.setText(String.valueOf(hours));
			tvTimeLeftMinut.setText(String.valueOf(minute));
			// The new level and time become the baseline that the next drop is measured from.
			preferences.edit().putInt("BTX",batteryLevel).commit();	
			preferences.edit().putLong("STS", tsLong).commit();

		}
		else{
			// No drop since the last broadcast, so the estimate reuses the stored average. The
			// baseline moves to now only on a first reading or a charge; an unchanged level keeps
			// timing from the last drop.
			timeLeft =batteryLevel*preferences.getLong("batteryDecay",420)/preferences.getLong("totalCount",1);
			hours = TimeUnit.SECONDS.toHours(timeLeft);
			minute = TimeUnit.SECONDS.toMinutes(timeLeft)-TimeUnit.SECONDS.toHours(timeLeft)*60;
			tvTimeLeftHour.setText(String.valueOf(hours));
			tvTimeLeftMinut.setText(String.valueOf(minute));
			// Reading BTX with default -1 makes a first-ever reading of 0 still differ, so the
			// baseline is written even then.
			if (batteryLevel != preferences.getInt("BTX", -1)) {
				preferences.edit().putInt("BTX",batteryLevel).commit();	
				preferences.edit().putLong("STS", tsLong).commit();
			}

		}
	}
	/* optimize executable method  */
	public void launchOptimize(){
		// The dialog is shown on the calling thread before the worker starts; the 3 s sleep keeps
		// it visible even when the loop ends quickly.
		transProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					ActivityManager actvityManager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
					PackageManager pckManager = getPackageManager(); 
					// Installed apps, as the running tasks of other apps are hidden since Android 5.0.
					List<ApplicationInfo> procList = pckManager.getInstalledApplications(0);
					Iterator<ApplicationInfo> i = procList.iterator();
						while (i.hasNext()) {

				        ApplicationInfo procInfo = i.next();
				        String pkg = procInfo.packageName;
                       // Only packages with a launcher entry are passed on, and this app's own
                       // package is skipped.
                       if (pckManager.getLaunchIntentForPackage(pkg) != null && !pkg.equals(getPackageName())) {
                    	   actvityManager.killBackgroundProcesses(pkg);
                       }
				    }
				} catch (Exception e) {}
                    // Reached whether the loop finishes or throws, since any exception is
                    // swallowed above, so the dialog is dismissed either way.
                    transProgressDialog.dismiss();
			}							 
		}).start();		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSetting:
			startActivity(new Intent(this, BatterySettingActivity.class));
			overridePendingTransition(R.anim.anim_lr_entry, R.anim.anim_lr_exit);
			break;
		case R.id.btnCleanUpButton:
			launchOptimize();
			break;
		case R.id.llOsName:
			// Shows the name last built by determinCurrentVerName.
			Toast.makeText(this,builder.toString(), Toast.LENGTH_LONG).show();
			break;
		}
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	// Clears the static flag for every instance; nothing in this class sets it back to true.
	onrotaion=false;
	}
}
