/*
 * Shows and changes power-related device settings from one screen: screen brightness, Wi-Fi, GPS,
 * Bluetooth, master auto-sync and mobile data. init binds the views and click listeners, then the
 * check methods copy each current system state into its toggle. onResume repeats those reads so
 * the toggles match changes made while the screen was away. Every click goes through onClick,
 * which either changes a setting directly (through WifiManager, BluetoothAdapter, ContentResolver,
 * a broadcast or reflection on ConnectivityManager) or opens a dialog. The Wi-Fi, data and
 * Bluetooth dialogs store their toggle states in default SharedPreferences and start or stop
 * background services by intent action, and inputTime stores the scan intervals those dialogs
 * edit.
 */
package com.quavetra.batteryamplifierpro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quavetra.batteryamplifierpro.R;
import com.quavetra.batteryamplifierpro.classes.Root;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Registers itself as the click listener for the screen's toggles and setting rows, so one switch
 * in onClick dispatches every click by view id.
 */
public class BatterySettingActivity extends Activity implements OnClickListener {

    private ImageView ivHome;
    /**
     * Setting rows; clicking the Wi-Fi, Bluetooth or data row opens that feature's dialog.
     */
    private LinearLayout llBrightnessSetting, llWiFiSetting, llBluetoothSetting, llDataSetting;
    private SeekBar brightbar;
    private TextView txtPercentage, tvWiFiTimer, tvDataTimer;
    private ToggleButton togglewifi, toggleGPS, toggleBluetooth, toggleAutoSync, toggleData;
    /**
     * Views inside the Wi-Fi, Bluetooth and data dialogs. They are reassigned each time a dialog
     * is built, and the dialog listeners read these fields rather than locals, so they act on the
     * views of the most recently built dialog of that kind.
     */
    private ToggleButton toggleAutoWifi, toggleWifiTime, toggleAutoBluetooth, toggleAutoData, toggleDataTime;
    /**
     * Screen brightness on the 0-255 system scale, shared between setBrightness and its SeekBar
     * listener: onProgressChanged updates it and onStopTrackingTouch writes it to the system.
     */
    private int brightness;
    private ContentResolver cResolver;
    private Window window;
    private BluetoothAdapter mBluetoothAdapter;
    Activity activity;
    /**
     * Mobile data state, read in init and again in onResume. checkData only shows this cached
     * value.
     */
    private boolean state;
    /**
     * Decides in onClick whether the GPS toggle sends the change itself or sends the user to the
     * location settings screen.
     */
    private Root checkRoot;
    /**
     * Holds the dialog toggle states and the scan intervals; it is assigned in init, so no dialog
     * may be opened before init runs.
     */
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_setting_screen);
        init();// Initializing all views
    }

    // Initializing all views
    public void init() {
        checkRoot = new Root();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ivHome = (ImageView) findViewById(R.id.ivHome);
        llBrightnessSetting = (LinearLayout) findViewById(R.id.llBrightnessSetting);
        llWiFiSetting = (LinearLayout) findViewById(R.id.llWiFiSetting);
        llBluetoothSetting = (LinearLayout) findViewById(R.id.llBluetoothSetting);
        llDataSetting = (LinearLayout) findViewById(R.id.llDataSetting);
        brightbar = (SeekBar) findViewById(R.id.brightbar);
        txtPercentage = (TextView) findViewById(R.id.txtPercentage);
        togglewifi = (ToggleButton) findViewById(R.id.togglewifi);
        toggleGPS = (ToggleButton) findViewById(R.id.toggleGPS);
        toggleBluetooth = (ToggleButton) findViewById(R.id.toggleBluetooth);
        toggleAutoSync = (ToggleButton) findViewById(R.id.toggleAutoSync);
        toggleData = (ToggleButton) findViewById(R.id.toggleData);

        toggleAutoSync.setOnClickListener(this);
        toggleGPS.setOnClickListener(this);
        toggleBluetooth.setOnClickListener(this);
        llBrightnessSetting.setOnClickListener(this);
        llBluetoothSetting.setOnClickListener(this);
        llWiFiSetting.setOnClickListener(this);
        llDataSetting.setOnClickListener(this);
        ivHome.setOnClickListener(this);
        togglewifi.setOnClickListener(this);
        toggleData.setOnClickListener(this);
        // May be null on devices without Bluetooth; checkBluetooth and the Bluetooth click case
        // both test for that.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Must run before checkData, which does no reading of its own.
        state = isMobileDataEnable();
        // setBrightness also installs the SeekBar listener, so brightness changes are only handled
        // after this call.
        setBrightness();
        checkBluetooth();
        checkData();
        checkWifi();
        checkGPS();
        checkAutoSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads every state because the user may have changed it outside this screen, for
        // example in the location settings opened from the GPS toggle, which leaves the toggle
        // flipped without GPS having changed.
        setBrightness();
        checkBluetooth();
        state = isMobileDataEnable();
        checkData();
        checkWifi();
        checkGPS();
        checkAutoSync();
    }

    // For checking auto sync status and setting toggle button accordingly
    public void checkAutoSync() {
        // Reads the device-wide master sync switch that syncON and syncOFF set.
        boolean isMasterSyncEnabled = ContentResolver.getMasterSyncAutomatically();
        if (isMasterSyncEnabled) {
            toggleAutoSync.setChecked(true);
        } else {
            toggleAutoSync.setChecked(false);
        }
    }

    // For checking gps status and setting toggle button accordingly
    public void checkGPS() {
        LocationManager lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-based location alone leaves the toggle off.
        if (lManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            toggleGPS.setChecked(true);
        } else {
            toggleGPS.setChecked(false);
        }
    }

    // For checking wifi status and setting toggle button accordingly
    public void checkWifi() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The toggle follows whether Wi-Fi is connected, not whether it is enabled: Wi-Fi switched
        // on but not joined to a network shows as off.
        if (mWifi.isConnected()) {
            togglewifi.setChecked(true);
        } else {
            togglewifi.setChecked(false);
        }
    }

    // For checking data status and setting toggle button accordingly
    public void checkData() {
        if (state) {
            toggleData.setChecked(true);
        } else {
            toggleData.setChecked(false);
        }
    }

    // For checking bluetooth status and setting toggle button accordingly
    public void checkBluetooth() {
        // With no adapter the toggle is left as it is and a toast is shown; because onResume calls
        // this too, the toast appears again each time the screen resumes.
        if (mBluetoothAdapter == null) {
            Toast.makeText(BatterySettingActivity.this, "BlueTooth adapter not found", Toast.LENGTH_SHORT).show();
        } else if (mBluetoothAdapter.isEnabled()) {
            toggleBluetooth.setChecked(true);
        } else {
            toggleBluetooth.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {

        // Checking the clicked button
        switch (v.getId()) {

            case R.id.ivHome://For returning back to previous activity
                finish();
                // Called right after finish so the closing uses these animations instead of the
                // default ones.
                overridePendingTransition(R.anim.anim_rl_exit, R.anim.anim_rl_entry);
                break;

            case R.id.llWiFiSetting://For opening dialog to set wifi setting
                wifiDialog();
                break;

            case R.id.togglewifi: //For toggle on and off wifi
                if (togglewifi.isChecked()) {
                    wifiOn();

                } else {
                    wifiOff();
                }
                break;

            case R.id.toggleGPS: //For toggle off and on gps

                //If the device is rooted than apply this method
                if (checkRoot.isDeviceRooted()) {
                    if (toggleGPS.isChecked()) {
                        gpsON();
                    } else {
                        gpsOFF();
                    }

                } else {//Or else open the location source settings
                    // Without root the setting is not changed from here; the toggle that the click
                    // already flipped is brought back in line by checkGPS in onResume when the
                    // user returns.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);

                }

                break;

            case R.id.llBluetoothSetting:// For opening dialog for setting bluetooth
                bluetoothDialog();
                break;

            case R.id.toggleBluetooth://For toggle bluetooth on and off
                if (mBluetoothAdapter == null) {
                    // Undoes the click's flip and lets checkBluetooth show the not-found toast.
                    toggleBluetooth.setChecked(false);
                    checkBluetooth();
                } else if (toggleBluetooth.isChecked()) {
                    // enable and disable only start an asynchronous change; the toggle is not
                    // re-read here, and checkBluetooth runs again in onResume.
                    mBluetoothAdapter.enable();

                } else {
                    mBluetoothAdapter.disable();
                }
                break;

            case R.id.toggleAutoSync://For toggle auto sync on and off
                if (toggleAutoSync.isChecked()) {
                    syncON();
                } else {
                    syncOFF();
                }
                break;

            case R.id.llDataSetting://For opening dialog to set data settings
                dataDialog();
                break;

            case R.id.toggleData://For toggle data on and off.
                if (toggleData.isChecked()) {
                    // The returned success flag is not read and state is not updated here; both
                    // state and the toggle are refreshed from the system on the next onResume.
                    toggleMobileDataConnection(true);
                } else {
                    toggleMobileDataConnection(false);
                }
                break;

            default:
                break;
        }
    }

    // For setting auto sync on
    public void syncON() {
        // Changes the device-wide master sync switch, which checkAutoSync reads back.
        ContentResolver.setMasterSyncAutomatically(true);
    }

    // For setting auto sync off
    public void syncOFF() {
        ContentResolver.setMasterSyncAutomatically(false);
    }

    // For setting wifi on
    public void wifiOn() {
        // The boolean returned by setWifiEnabled is not read; checkWifi shows the toggle as on
        // only once a connection is up.
        WifiManager wifi = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
    }

    // For setting wifi off
    public void wifiOff() {
        WifiManager wifi = (WifiManager) getBaseContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
    }

    // For turning gps on
    public void gpsON() {
        // Sends a broadcast with this action and an "enabled" extra; the toast is shown right
        // after sending, whatever receivers do with it.
        Intent gpsIntent = new Intent("android.location.GPS_ENABLED_CHANGE");
        gpsIntent.putExtra("enabled", true);
        sendBroadcast(gpsIntent);
        Toast.makeText(BatterySettingActivity.this, "GPS On", 300).show();
    }

    // For turning gps off
    public void gpsOFF() {
        // Same broadcast as gpsON, with the extra set to false.
        Intent gpsIntent = new Intent("android.location.GPS_ENABLED_CHANGE");
        gpsIntent.putExtra("enabled", false);
        sendBroadcast(gpsIntent);
        Toast.makeText(BatterySettingActivity.this, "GPS Off", 300).show();
    }

    // For setting the brightness bar
    public void setBrightness() {
        cResolver = getContentResolver();
        window = getWindow();
        // 255 matches the system brightness scale, so progress and the stored setting share units
        // with no conversion.
        brightbar.setMax(255);
        brightbar.setKeyProgressIncrement(1);
        try {
            // If the setting cannot be read, brightness keeps its previous value, which is 0 on
            // the first call from init.
            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }
        // On calls after the first, the listener from the previous call is still attached here, so
        // a changed progress runs onProgressChanged, which may raise brightness to 20 before the
        // text below is computed.
        brightbar.setProgress(brightness);
        // The percentage is truncated, not rounded: 128 gives 128 / 255 * 100 = 50.19, shown as
        // 50%.
        txtPercentage.setText((int) ((brightness / (float) 255) * 100) + "%");
        // Setting progress bar dynamically according to changes in brightness
        brightbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The system setting is written only when the user lifts the finger, not on every
                // step, and the value comes from the field that onProgressChanged set.
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
                WindowManager.LayoutParams layoutpars = window.getAttributes();
                // The window attribute takes 0 to 1, so 255 maps to 1.0 and 20 to about 0.078; it
                // makes this window show the new level at once.
                layoutpars.screenBrightness = brightness / (float) 255;
                window.setAttributes(layoutpars);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Values at or below 20 are raised to 20: progress 10 gives brightness 20 and
                // shows 7% (20 / 255 * 100 = 7.84), while the bar itself stays at 10.
                if (progress <= 20) {
                    brightness = 20;
                } else {
                    brightness = progress;
                }

                float perc = (brightness / (float) 255) * 100;
                txtPercentage.setText((int) perc + "%");

            }
        });
    }

    // For checking wheter the data is on or off
    public boolean isMobileDataEnable() {
        boolean mobileDataEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Class.forName on the object's own class name yields its runtime class, and
            // getDeclaredMethod finds only a method declared directly on that class, not an
            // inherited one.
            Class<?> cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(cm);
        } catch (Exception e) {
            // Some problem accessible private API
        }
        // Any failure leaves the default false, including a missing method or a null result, whose
        // unboxing throws inside the try.
        return mobileDataEnabled;
    }

    // For toggle data connection on and off
    public boolean toggleMobileDataConnection(boolean ON) {
        // Switches mobile data through the private mService field of the connectivity manager. Any
        // exception is swallowed, and the method then returns false.
        try {
            final ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            Field iConnectivityManagerField;
            // mService is the connectivity manager's reference to the system-side service object;
            // setMobileDataEnabled is then looked up on that object's runtime class.
            iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(conman);
            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",
                    Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            // ON is autoboxed to Boolean for invoke and matched to the primitive boolean
            // parameter.
            setMobileDataEnabledMethod.invoke(iConnectivityManager, ON);
        } catch (Exception e) {
            return false;
        }
        // True means only that invoke completed without throwing; the resulting system state is
        // not read back.
        return true;
    }

    /*
     * Bluetooth setting dialog for opening preferences In this dialog user is
     * allowed to do various preference work and setting
     */
    private void bluetoothDialog() {
        // Initializing dialog
        final Dialog dialog = new Dialog(BatterySettingActivity.this);
        // requestWindowFeature must come before setContentView; the transparent background lets
        // the layout draw its own frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.bt_dialog);
        // Set on the window attributes before show, so the animation applies when the dialog
        // opens.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        ImageView ivDismiss = (ImageView) dialog.getWindow().findViewById(R.id.ivEditDialogCancel);

        ivDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The toggle's starting state comes from the stored preference, not from checking whether
        // the service is running.
        toggleAutoBluetooth = (ToggleButton) dialog.findViewById(R.id.toggleAutoBluetooth);

        // Setting toggle button according to auto on/off
        if (preferences.getBoolean("toggle_auto_bluetooth", false)) {
            toggleAutoBluetooth.setChecked(true);

        } else {
            toggleAutoBluetooth.setChecked(false);
        }

        // On auto bluetooth button clicked
        toggleAutoBluetooth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleAutoBluetooth.isChecked()) {
                    Toast.makeText(BatterySettingActivity.this, "Bluetooth Service Started...", Toast.LENGTH_SHORT).show();
                    // The service is addressed by action and limited to this app's package; commit
                    // writes the preference synchronously, so the stored flag is saved before the
                    // listener returns.
                    startService(new Intent().setAction("com.quavetra.batteryamplifierpro.service.BTUpdateService").setPackage(getPackageName()));
                    preferences.edit().putBoolean("toggle_auto_bluetooth", true).commit();

                } else {
                    stopService(new Intent().setAction("com.quavetra.batteryamplifierpro.service.BTUpdateService").setPackage(getPackageName()));
                    Toast.makeText(BatterySettingActivity.this, "Bluetooth Service Stopped.", Toast.LENGTH_SHORT).show();
                    preferences.edit().putBoolean("toggle_auto_bluetooth", false).commit();
                }
            }
        });
        dialog.show();
    }

    /*
     * Data setting dialog for opening preferences In this dialog user is
     * allowed to do various preference work and setting
     */
    private void dataDialog() {

        // Initializing dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.data_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        ImageView ivDismiss = (ImageView) dialog.getWindow().findViewById(R.id.ivEditDialogCancel);

        ivDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        toggleAutoData = (ToggleButton) dialog.findViewById(R.id.toggleAutoData);
        toggleDataTime = (ToggleButton) dialog.findViewById(R.id.toggleDataTime);
        tvDataTimer = (TextView) dialog.findViewById(R.id.tvDataTimer);

        // Setting toggle button according to auto on/off
        if (preferences.getBoolean("toggle_auto_data", false)) {
            toggleAutoData.setChecked(true);

        } else {
            toggleAutoData.setChecked(false);
        }

        // Setting toggle button according to auto on/off
        if (preferences.getBoolean("toggle_data_time", false)) {
            toggleDataTime.setChecked(true);

        } else {
            toggleDataTime.setChecked(false);
        }

        // On auto data button clicked
        toggleAutoData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleAutoData.isChecked()) {
                    // The two modes lock each other: while auto data is on, the timer toggle
                    // cannot be clicked, and turning auto data off makes it clickable again.
                    toggleDataTime.setClickable(false);
                    Toast.makeText(BatterySettingActivity.this, "Service Started...", Toast.LENGTH_SHORT).show();
                    // The toggle_auto_data key written below is what restores this toggle the next
                    // time the dialog opens.
                    startService(new Intent().setAction("com.quavetra.batteryamplifierpro.service.DataUpdateService").setPackage(getPackageName()));
                    preferences.edit().putBoolean("toggle_auto_data", true).commit();

                } else {
                    toggleDataTime.setClickable(true);
                    stopService(new Intent().setAction("com.quavetra.batteryamplifierpro.service.DataUpdateService").setPackage(getPackageName()));
                    Toast.makeText(BatterySettingActivity.this, "Service Stopped.", Toast.LENGTH_SHORT).show();
                    preferences.edit().putBoolean("toggle_auto_data", false).commit();
                }
            }
        });

        // On data scan timer button clicked
        toggleDataTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleDataTime.isChecked()) {
                    toggleAutoData.setClickable(false);
                    Toast.makeText(BatterySettingActivity.this, "Service data Scan Started...", Toast.LENGTH_SHORT).show();
                    // Timer mode starts a separate scan service; the interval edited through
                    // tvDataTimer is stored under input_time_data.
                    startService(new Intent().setAction("com.quavetra.batteryamplifierpro.service.DataScanService").setPackage(getPackageName()));
                    preferences.edit().putBoolean("toggle_data_time", true).commit();

                } else {
                    toggleAutoData.setClickable(true);
                    stopService(new Intent().setAction("com.quavetra.batteryamplifierpro.service.DataScanService").setPackage(getPackageName()));
                    Toast.makeText(BatterySettingActivity.this, "Service data Scan Stopped.", Toast.LENGTH_SHORT).show();
                    preferences.edit().putBoolean("toggle_data_time", false).commit();
                }
            }
        });

        // A stored "on" blocks the other toggle again; set after the listeners, which make a view
        // clickable.
        toggleDataTime.setClickable(!toggleAutoData.isChecked());
        // Example: auto stored on and timer stored off leave the timer toggle unclickable and the
        // auto toggle clickable.
        toggleAutoData.setClickable(!toggleDataTime.isChecked());

        // Clicking to edit time interval for scanning
        tvDataTimer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 selects the data interval key in inputTime.
                inputTime(2);
            }
        });
        dialog.show();
    }

    /*
     * Wifi setting dialog for opening preferences In this dialog user is allowed
     * to do various preference work and setting
     */
    private void wifiDialog() {
        // Initializing dialog
        final Dialog dialog = new Dialog(BatterySettingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.wifi_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;


        ImageView ivDismiss = (ImageView) dialog.getWindow().findViewById(R.id.ivEditDialogCancel);

        ivDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        toggleAutoWifi = (ToggleButton) dialog.findViewById(R.id.toggleAutoWifi);
        toggleWifiTime = (ToggleButton) dialog.findViewById(R.id.toggleWifiTime);
        tvWiFiTimer = (TextView) dialog.findViewById(R.id.tvWiFiTimer);

        // Setting toggle button according to auto on/off
        if (preferences.getBoolean("toggle_auto_wifi", false)) {
            toggleAutoWifi.setChecked(true);

        } else {
            toggleAutoWifi.setChecked(false);
        }

        // Setting toggle button according to auto on/off
        if (preferences.getBoolean("toggle_wifi_time", false)) {
            toggleWifiTime.setChecked(true);

        } else {
            toggleWifiTime.setChecked(false);
        }

        // On auto wifi button clicked
        toggleAutoWifi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleAutoWifi.isChecked()) {
                    // Same mutual locking as in dataDialog, here between the auto Wi-Fi service
                    // and the Wi-Fi scan service.
                    toggleWifiTime.setClickable(false);
                    Toast.makeText(BatterySettingActivity.this, "Service Started...", Toast.LENGTH_SHORT).show();
                    startService(new Intent().setAction("com.quavetra.batteryamplifierpro.service.UpdateService").setPackage(getPackageName()));
                    preferences.edit().putBoolean("toggle_auto_wifi", true).commit();

                } else {
                    toggleWifiTime.setClickable(true);
                    stopService(new Intent().setAction("com.quavetra.batteryamplifierpro.service.UpdateService").setPackage(getPackageName()));
                    Toast.makeText(BatterySettingActivity.this, "Service Stopped.", Toast.LENGTH_SHORT).show();
                    preferences.edit().putBoolean("toggle_auto_wifi", false).commit();
                }
            }
        });

        toggleWifiTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleWifiTime.isChecked()) {
                    toggleAutoWifi.setClickable(false);
                    Toast.makeText(BatterySettingActivity.this, "Service wifi Scan Started...", Toast.LENGTH_SHORT).show();
                    startService(new Intent().setAction("com.quavetra.batteryamplifierpro.service.ScanService").setPackage(getPackageName()));
                    preferences.edit().putBoolean("toggle_wifi_time", true).commit();

                } else {
                    toggleAutoWifi.setClickable(true);
                    stopService(new Intent().setAction("com.quavetra.batteryamplifierpro.service.ScanService").setPackage(getPackageName()));
                    Toast.makeText(BatterySettingActivity.this, "Service wifi Scan Stopped.", Toast.LENGTH_SHORT).show();
                    preferences.edit().putBoolean("toggle_wifi_time", false).commit();
                }
            }
        });

        // Runs after the listeners for the same reason as in dataDialog: setOnClickListener makes
        // each toggle clickable.
        toggleWifiTime.setClickable(!toggleAutoWifi.isChecked());
        toggleAutoWifi.setClickable(!toggleWifiTime.isChecked());

        tvWiFiTimer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 selects the Wi-Fi interval key in inputTime.
                inputTime(1);
            }
        });
        dialog.show();
    }

    /*
     * Time input dialog for setting the wifi (1) or data (2) scan interval
     * in minutes
     */
    public void inputTime(final int i) {
        // Initializing
        final Dialog dialog = new Dialog(BatterySettingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.time_input);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();

        ImageView ivDismiss = (ImageView) dialog.getWindow().findViewById(R.id.ivEditDialogCancel);
        // The layout was inflated by setContentView, so these lookups find the views even though
        // they run after show.
        final EditText etInputTime = (EditText) dialog.getWindow().findViewById(R.id.etInputTime);
        Button btnSave = (Button) dialog.getWindow().findViewById(R.id.btnSave);

        ivDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // i picks the preference key: 1 stores input_time and 2 stores
                    // input_time_data; any other value stores nothing and leaves the dialog open.
                    if (i == 1) {
                        if (etInputTime.getText().toString().trim().length() >= 1) {
                            // Only a positive whole number is saved: "15" stores 15 and closes the
                            // dialog, "0" or "-3" parses but fails this check, and empty text
                            // fails the length check, each showing the same error.
                            if (Long.parseLong(etInputTime.getText().toString().trim()) > 0) {
                                // The text is parsed again for storing, and commit writes it
                                // synchronously before the dialog is dismissed.
                                preferences.edit().putLong("input_time", Long.parseLong(etInputTime.getText().toString().trim())).commit();
                                dialog.dismiss();
                            } else {
                                etInputTime.setError("Please input time in minutes other than Zero...");
                            }
                        } else {
                            etInputTime.setError("Please input time in minutes other than Zero...");
                        }
                    } else if (i == 2) {
                        if (etInputTime.getText().toString().trim().length() >= 1) {
                            if (Long.parseLong(etInputTime.getText().toString().trim()) > 0) {
                                // Same rules as the Wi-Fi branch, stored under the data key.
                                preferences.edit().putLong("input_time_data", Long.parseLong(etInputTime.getText().toString().trim())).commit();
                                dialog.dismiss();
                            } else {
                                etInputTime.setError("Please input time in minutes other than Zero...");
                            }
                        } else {
                            etInputTime.setError("Please input time in minutes other than Zero...");
                        }
                    }
                } catch (NumberFormatException e) {
                    // Not a whole number of minutes that fits a long, e.g. "5 min" or 20 digits.
                    etInputTime.setError("Please input time in minutes other than Zero...");
                }

            }
        });
        dialog.show();
    }
}
