/*
 * Runs a repeating scan that turns Wi-Fi on, shows a timestamped toast, and turns Wi-Fi off again
 * 30 seconds later. onCreate reads the interval preference and schedules a Timer. Each tick hands
 * its work to a main-thread Handler, because Wi-Fi and Toast calls happen there. onDestroy cancels
 * the Timer. The package-private constructor lets code in this package reuse the cycle with
 * another preference key and toast label.
 */
package com.quavetra.batteryamplifierpro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ScanService extends Service {
    /**
     * Static, so every ScanService instance shares it, and the latest onCreate overwrites it.
     */
    public static long NOTIFY_INTERVAL;
    SharedPreferences preferences;
    private Handler mHandler = new Handler();
    private Timer mTimer = null;

    private WifiManager wifiManager;
    Context context;
    /**
     * The preference that holds the interval in minutes, and the name the toast gives the scan.
     */
    private final String intervalKey;
    private final String scanName;

    public ScanService() {
        this("input_time", "WiFi");
    }

    /**
     * The public no-arg constructor calls this with "input_time" and "WiFi".
     */
    ScanService(String intervalKey, String scanName) {
        this.intervalKey = intervalKey;
        this.scanName = scanName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // "input_time" (or the data scan's "input_time_data") is given in minutes
        if (preferences.getLong(intervalKey, 5000) > 0) {
            NOTIFY_INTERVAL = (preferences.getLong(intervalKey, 5000) * 60 * 1000);
        } else {
            NOTIFY_INTERVAL = 5 * 60 * 1000;
        }
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        // The initial delay of 0 runs the first scan as soon as the service is created.
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);
    }

    @Override
    public void onDestroy() {
        // Without this the scans go on after the service is stopped.
        mTimer.cancel();
        super.onDestroy();
    }

    // Switches the scanned connection, Wi-Fi here.
    void setScanEnabled(boolean enabled) {
        wifiManager = (WifiManager) getBaseContext().getSystemService(WIFI_SERVICE);
        wifiManager.setWifiEnabled(enabled);
        System.out.println(enabled ? "Running wifi" : "Stoping wifi");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask.run executes on the Timer's own thread. Posting to mHandler, created with
            // the service, moves the work to that handler's looper. The Handler built inside the
            // post then binds to that same looper too.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setScanEnabled(true);
                    Handler handler = new Handler();
                    // The connection stays on for 30000 ms, 30 seconds, before this turns it off.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setScanEnabled(false);
                        }
                    }, 30000);
                    Toast.makeText(getApplicationContext(), "Checking " + scanName + " Scan..." + getDateTime(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * A new formatter is made on each call, so the Timer and main threads never share one
         * instance.
         */
        private String getDateTime() {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "[yyyy/MM/dd - HH:mm:ss]");
            Date date = new Date();
            return dateFormat.format(date);
        }
    }

    public int onStart(Intent intent, int flags, int startId) {
        intent.getBooleanExtra("screen_state", false);
        return START_STICKY;
    }
}
