/*
 * Robolectric tests that create UpdateService, BTUpdateService or DataUpdateService and send
 * screen or Bluetooth broadcasts to the application. Each then checks the Wi-Fi or Bluetooth state
 * and the next service started. In the first three tests a default-preference toggle is written
 * before the service is created. Broadcasts are delivered by idling the main looper, and started
 * intents are read from the application shadow's queue.
 */
package com.quavetra.batteryamplifierpro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class ScreenReceiverServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * sendBroadcast only queues delivery, so idling the main looper runs the registered receivers
     * before the caller asserts; without it every check would see the state from before the
     * broadcast.
     */
    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setToggle(String key) {
        // commit writes synchronously, so the toggle is already stored when the service is created
        // or the receiver runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
    }

    @Test
    public void autoWifiFollowsTheScreenAndRestartsItsService() {
        setToggle("toggle_auto_wifi");
        Robolectric.buildService(UpdateService.class).create();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(wifi.isWifiEnabled());
        // getNextStartedService removes the oldest recorded start, so the later call in this test
        // sees the intent from the screen-on broadcast.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("screen_state", false));

        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(wifi.isWifiEnabled());
        // Passing true as the default makes this pass only if the extra is present and set to
        // false.
        assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("screen_state", true));
    }

    @Test
    public void autoBluetoothTurnsTheAdapterOffWithTheScreenAndHearsConnections() {
        setToggle("toggle_auto_bluetooth");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        Robolectric.buildService(BTUpdateService.class).create();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(adapter.isEnabled());
        assertEquals(BTUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED);
        assertEquals(BTUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void autoBluetoothWithoutAnAdapterStillRestartsItsService() {
        // With no adapter, the test shows that turning the radio off is skipped but the service is
        // still restarted.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        setToggle("toggle_auto_bluetooth");
        Robolectric.buildService(BTUpdateService.class).create();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(BTUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nothingChangesWithTogglesOffOrAfterTheServiceIsDestroyed() {
        ServiceController<DataUpdateService> service = Robolectric.buildService(DataUpdateService.class).create();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(wifi.isWifiEnabled());
        // A null result means no service was started, so with no toggle set the screen-off
        // broadcast had no effect.
        assertNull(shadowOf(app).getNextStartedService());

        // The toggle is written only after destroy, so unchanged Wi-Fi and an empty queue show
        // that the destroyed service no longer reacts.
        service.destroy();
        setToggle("toggle_auto_wifi");
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(wifi.isWifiEnabled());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
