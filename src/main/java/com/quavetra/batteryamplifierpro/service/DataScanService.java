/*
 * Gives ScanService its two settings for mobile data: the preference key that holds the interval
 * in minutes, and the label its toast shows, as in "Checking Data Scan...".
 */
package com.quavetra.batteryamplifierpro.service;

import com.quavetra.batteryamplifierpro.activity.BatterySettingActivity;

/**
 * ScanService for mobile data: every "input_time_data" minutes it switches mobile data on, and off
 * again 30 seconds later.
 */
public class DataScanService extends ScanService {

    public DataScanService() {
        super("input_time_data", "Data");
    }

    // Mobile data is switched as ScreenReceiver switches it.
    @Override
    void setScanEnabled(boolean enabled) {
        new BatterySettingActivity().toggleMobileDataConnection(enabled);
        System.out.println(enabled ? "Running data" : "Stoping data");
    }
}
