package com.quavetra.batteryamplifierpro.service;

/**
 * Auto data: while it runs, ScreenReceiver switches mobile data off with the screen and on again.
 */
public class DataUpdateService extends ScreenReceiverService {
}
