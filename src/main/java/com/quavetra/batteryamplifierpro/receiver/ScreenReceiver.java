/*
 * Switches radios when the screen turns off or on, if the user has enabled each one in the default
 * shared preferences. A screen-off broadcast turns Wi-Fi off, mobile data off through
 * BatterySettingActivity, and the Bluetooth adapter off. A screen-on broadcast turns Wi-Fi and
 * mobile data back on. Bluetooth ACL connect and disconnect broadcasts are only logged. After any
 * of these actions, each enabled toggle also starts its matching update service, passing the
 * screenOff field as "screen_state".
 */
package com.quavetra.batteryamplifierpro.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.quavetra.batteryamplifierpro.activity.BatterySettingActivity;
import com.quavetra.batteryamplifierpro.service.BTUpdateService;
import com.quavetra.batteryamplifierpro.service.DataUpdateService;
import com.quavetra.batteryamplifierpro.service.UpdateService;

/**
 * A BroadcastReceiver for handling the
 * Intent.ACTION_SCREEN_ON and Intent.ACTION_SCREEN_OFF Intents,
 * as well as Bluetooth ACL connect/disconnect Intents.
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Set only by the screen-off and screen-on branches. ACL broadcasts leave it as this instance
     * last set it, which is false on a fresh instance. That value is still passed to the services.
     */
    private boolean screenOff;
    private BluetoothAdapter mBluetoothAdapter;

    SharedPreferences preferencesReceiver;
    BatterySettingActivity batterySettingActivity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Rebuilt on each broadcast, and used here only to call toggleMobileDataConnection.
        batterySettingActivity = new BatterySettingActivity();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        preferencesReceiver = PreferenceManager.getDefaultSharedPreferences(context);

        // Every preference below defaults to false, so nothing is switched or started unless the
        // user turned that toggle on.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
            if (preferencesReceiver.getBoolean("toggle_auto_wifi", false)) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wm.setWifiEnabled(false);
                System.out.println("wifi off");
            }
            if (preferencesReceiver.getBoolean("toggle_auto_data", false)) {
                System.out.println("Data Off");
                batterySettingActivity.toggleMobileDataConnection(false);
            }
            // When the screen goes off with auto Bluetooth on, the adapter, if the device has one,
            // is disabled.
            if (mBluetoothAdapter != null && preferencesReceiver.getBoolean("toggle_auto_bluetooth", false)) {
                if (intent.getAction().equals(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    System.out.println("enable............................");
                    mBluetoothAdapter.enable();
                } else {
                    mBluetoothAdapter.disable();
                    System.out.println("Disable............................");
                }
            }
            System.out.println("SCREEN TURNED OFF on BroadcastReceiver");

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
            if (preferencesReceiver.getBoolean("toggle_auto_wifi", false)) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wm.setWifiEnabled(true);
                System.out.println("wifi on");
            }
            if (preferencesReceiver.getBoolean("toggle_auto_data", false)) {
                batterySettingActivity.toggleMobileDataConnection(true);
            }

            if (preferencesReceiver.getBoolean("toggle_auto_bluetooth", false)) {

            }
            System.out.println("SCREEN TURNED ON on BroadcastReceiver");
        } else if (intent.getAction().equals(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)) {
            System.out.println("Bluetooth is connected..");
        } else if (intent.getAction().equals(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            System.out.println("Bluetooth is not connected..");
        }

        // These three starts run after every handled action, ACL ones included. Each is gated by
        // the same key as its radio branch. For example, a screen-off broadcast with only
        // "toggle_auto_data" on starts just DataUpdateService, with screen_state true.
        if (preferencesReceiver.getBoolean("toggle_auto_wifi", false)) {
            Intent i = new Intent(context, UpdateService.class);
            // send the screen_state to the UpdateService
            i.putExtra("screen_state", screenOff);
            context.startService(i);
        }

        if (preferencesReceiver.getBoolean("toggle_auto_data", false)) {
            Intent i = new Intent(context, DataUpdateService.class);
            // send the screen_state to the DataUpdateService
            i.putExtra("screen_state", screenOff);
            context.startService(i);
        }

        // Unlike the Wi-Fi and data starts, this one has no null check on mBluetoothAdapter, so
        // BTUpdateService starts even on a device without a Bluetooth adapter.
        if (preferencesReceiver.getBoolean("toggle_auto_bluetooth", false)) {
            Intent i = new Intent(context, BTUpdateService.class);
            i.putExtra("screen_state", screenOff);
            context.startService(i);
        }
    }
}
