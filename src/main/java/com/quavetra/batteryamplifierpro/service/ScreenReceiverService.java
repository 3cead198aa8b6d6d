/*
 * Base for the auto services. onCreate builds one filter from screen off, screen on and the
 * subclass's extra actions, then registers a new ScreenReceiver with it. onDestroy unregisters
 * that same receiver, so it relies on onCreate having run first.
 */
package com.quavetra.batteryamplifierpro.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.quavetra.batteryamplifierpro.receiver.ScreenReceiver;

/**
 * Keeps a ScreenReceiver registered for the screen off and on broadcasts, and any further
 * actions a subclass names, for as long as the service runs.
 */
public abstract class ScreenReceiverService extends Service {

    private final String[] extraActions;
    private ScreenReceiver screenReceiver;

    /**
     * Subclasses with no constructor reach this through an implicit super(). Varargs then passes
     * an empty array, and the loop in onCreate adds nothing.
     */
    protected ScreenReceiverService(String... extraActions) {
        this.extraActions = extraActions;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen off and on are only delivered to receivers registered at run time.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        for (String action : extraActions) {
            filter.addAction(action);
        }
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means no binding is offered; the service lives only between startService and
        // stopService.
        return null;
    }
}
