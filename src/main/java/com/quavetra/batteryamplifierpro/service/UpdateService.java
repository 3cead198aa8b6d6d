package com.quavetra.batteryamplifierpro.service;

/**
 * Auto Wi-Fi: while it runs, ScreenReceiver switches Wi-Fi off with the screen and on again.
 */
public class UpdateService extends ScreenReceiverService {
}
