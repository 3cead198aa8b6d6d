/*
 * Runs ScanService and DataScanService on a real java.util.Timer thread while Robolectric controls
 * the main looper. createAndRunOnce finds the new Timer thread by comparing live threads before
 * and after create, then waits for the first run's toast. The tests then read the static
 * NOTIFY_INTERVAL worked out from preferences and the switched state. Finally they check that
 * destroy ends the Timer thread.
 */
package com.quavetra.batteryamplifierpro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Thread timerThread;

    // Creates the service, noting the Timer thread it starts, and waits for the first run's toast.
    private <T extends ScanService> ServiceController<T> createAndRunOnce(Class<T> type) throws Exception {
        // The snapshot is taken before create, so a Timer thread left over from elsewhere isn't
        // picked up; java.util.Timer names its threads Timer-N.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ServiceController<T> service = Robolectric.buildService(type).create();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer")) {
                timerThread = thread;
            }
        }
        assertNotNull(timerThread);
        // Polls up to 50 × 20 ms, about 1 s. Each idle runs what the Timer thread has posted to
        // the main thread, including the toast.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service;
    }

    // A cancelled Timer's thread ends; a live one waits for its next run.
    private void assertTimerStopsWith(ServiceController<?> service) throws Exception {
        assertTrue(timerThread.isAlive());
        service.destroy();
        // Waits at most 2 s; a thread still alive after that fails the check.
        timerThread.join(2000);
        assertFalse(timerThread.isAlive());
    }

    @Test
    public void wifiScanTurnsWifiOnForThirtySecondsEachIntervalUntilStopped() throws Exception {
        // An interval of 1 minute gives NOTIFY_INTERVAL = 1 × 60 × 1000 = 60000 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("input_time", 1).commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        ServiceController<ScanService> service = createAndRunOnce(ScanService.class);
        assertEquals(60 * 1000, ScanService.NOTIFY_INTERVAL);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Checking WiFi Scan..."));
        // Advancing the main looper's clock by 30 s runs the delayed switch-off without a real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(wifi.isWifiEnabled());
        assertTimerStopsWith(service);
    }

    @Test
    public void dataScanTakesItsOwnIntervalAndStopsWhenDestroyed() throws Exception {
        // input_time is set to 1 as well, so the asserted 3 × 60 × 1000 = 180000 ms can only come
        // from input_time_data.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("input_time", 1).putLong("input_time_data", 3).commit();
        ServiceController<DataScanService> service = createAndRunOnce(DataScanService.class);
        assertEquals(3 * 60 * 1000, ScanService.NOTIFY_INTERVAL);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Checking Data Scan..."));
        assertTimerStopsWith(service);
    }
}
