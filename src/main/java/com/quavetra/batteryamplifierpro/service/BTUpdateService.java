/*
 * Adds the Bluetooth ACL connect and disconnect broadcasts to the screen off and on ones that
 * ScreenReceiverService registers.
 */
package com.quavetra.batteryamplifierpro.service;

import android.bluetooth.BluetoothDevice;

/**
 * Auto Bluetooth: while it runs, ScreenReceiver switches Bluetooth off with the screen and hears
 * of Bluetooth connections.
 */
public class BTUpdateService extends ScreenReceiverService {

    public BTUpdateService() {
        super(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.ACTION_ACL_DISCONNECTED);
    }
}
