/*
 * Exercises BatterySettingActivity against Robolectric's shadow services: brightness in
 * Settings.System, Wi-Fi, Bluetooth, master sync, GPS and mobile data, plus the services behind
 * the Wi-Fi, data and Bluetooth dialogs. JUnit makes a new instance per test, so each test gets
 * its own unstarted controller, and open runs it to resumed. Pausing and resuming is how tests
 * check that switches show the system state rather than the last click. The dialog tests resolve
 * each started or stopped intent through the package manager and check that preferences carry the
 * switch state across reopenings.
 */
package com.quavetra.batteryamplifierpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavetra.batteryamplifierpro.R;
import com.quavetra.batteryamplifierpro.service.BTUpdateService;
import com.quavetra.batteryamplifierpro.service.DataScanService;
import com.quavetra.batteryamplifierpro.service.DataUpdateService;
import com.quavetra.batteryamplifierpro.service.ScanService;
import com.quavetra.batteryamplifierpro.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatterySettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The dialogs store switch states and intervals in the default preferences, under the keys
     * asserted below.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Left unstarted so a test can change system state before open makes the activity read it.
     */
    private ActivityController<BatterySettingActivity> controller = Robolectric.buildActivity(BatterySettingActivity.class);

    private BatterySettingActivity open() {
        return controller.setup().get();
    }

    private ToggleButton toggle(int id) {
        return (ToggleButton) controller.get().findViewById(id);
    }

    @Test
    public void brightnessShowsDragsWithAFloorAndIsWrittenOnRelease() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // Brightness runs from 0 to 255, so 128 shows as 128 × 100 / 255 = 50.2, or 50 %.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);
        BatterySettingActivity activity = open();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.brightbar);
        TextView percentage = (TextView) activity.findViewById(R.id.txtPercentage);
        assertEquals(128, bar.getProgress());
        assertEquals("50%", percentage.getText().toString());

        // Dragging below the floor: 10 is raised to 20 for display, 20 × 100 / 255 = 7.8 shows as
        // 7 %, and nothing is written to the system until release.
        bar.setProgress(10);
        assertEquals("7%", percentage.getText().toString());
        assertEquals(128, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        // setProgress fires only the change callback, so the release is simulated by calling the
        // listener directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(20, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        // The window's own brightness becomes the written value over 255, that is 20 / 255 ≈
        // 0.078.
        assertEquals(20 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void wifiBluetoothAndSyncSwitchesChangeTheSystemAndShowIt() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the first click has to turn it on and the second off again.
        wifi.setWifiEnabled(false);
        open();
        assertFalse(toggle(R.id.togglewifi).isChecked());
        toggle(R.id.togglewifi).performClick();
        assertTrue(wifi.isWifiEnabled());
        toggle(R.id.togglewifi).performClick();
        assertFalse(wifi.isWifiEnabled());

        // Bluetooth and sync also start off, so a single click must switch each of them on.
        assertFalse(toggle(R.id.toggleBluetooth).isChecked());
        toggle(R.id.toggleBluetooth).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        assertFalse(toggle(R.id.toggleAutoSync).isChecked());
        toggle(R.id.toggleAutoSync).performClick();
        assertTrue(ContentResolver.getMasterSyncAutomatically());

        // Wi-Fi shows the connection, not the radio.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // These two are unchecked by hand, without clicks, so only the re-read on resume can check
        // them again.
        toggle(R.id.toggleBluetooth).setChecked(false);
        toggle(R.id.toggleAutoSync).setChecked(false);
        controller.pause().resume();
        assertTrue(toggle(R.id.togglewifi).isChecked());
        assertTrue(toggle(R.id.toggleBluetooth).isChecked());
        assertTrue(toggle(R.id.toggleAutoSync).isChecked());
    }

    @Test
    public void bluetoothToggleWithoutAnAdapterOnlyTellsSo() {
        // Makes getDefaultAdapter return null. It is set before open so the screen starts without
        // an adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        open();
        toggle(R.id.toggleBluetooth).performClick();
        // The click's own check is undone, so the toggle does not show a state the device can't
        // have.
        assertFalse(toggle(R.id.toggleBluetooth).isChecked());
        assertEquals("BlueTooth adapter not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsBroadcastsOnARootedDeviceAndOpensLocationSettingsOtherwise() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts off, so the click asks to turn it on.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        BatterySettingActivity activity = open();
        // Set after open, so the tag is in place when the click runs. Build.TAGS containing
        // test-keys is enough for Root.isDeviceRooted to return true.
        ShadowBuild.setTags("test-keys");
        toggle(R.id.toggleGPS).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, gpsBroadcasts().size());
        assertTrue(gpsBroadcasts().get(0).getBooleanExtra("enabled", false));
        assertEquals("GPS On", ShadowToast.getTextOfLatestToast());

        ShadowBuild.setTags("release-keys");
        toggle(R.id.toggleGPS).performClick();
        // With release-keys, only an existing su file would still count as rooted. Here the click
        // opens location settings instead, and the GPS broadcast count stays at one.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, gpsBroadcasts().size());
    }

    /**
     * Narrows every broadcast the app sent, as kept by the shadow application, to the GPS toggle
     * action, in send order.
     */
    private List<Intent> gpsBroadcasts() {
        List<Intent> gps = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("android.location.GPS_ENABLED_CHANGE".equals(intent.getAction())) {
                gps.add(intent);
            }
        }
        return gps;
    }

    @Test
    public void dataSwitchRunsThroughOnAHostWithoutTheHiddenApiAndShowsTheSystemOnReturn() {
        open();
        assertFalse(toggle(R.id.toggleData).isChecked());
        // The click checks the switch even where the hidden call has no effect. Resume then reads
        // the real state, which is still off.
        toggle(R.id.toggleData).performClick();
        assertTrue(toggle(R.id.toggleData).isChecked());
        controller.pause().resume();
        assertFalse(toggle(R.id.toggleData).isChecked());

        // Mobile data switched on elsewhere shows when the screen comes back.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Maps the default data subscription to this same manager, so a manager looked up for that
        // subscription sees the data flag set next.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        shadowOf(telephony).setDataEnabled(true);
        controller.pause().resume();
        assertTrue(toggle(R.id.toggleData).isChecked());
    }

    /**
     * Opens a settings dialog by clicking its row. No reference comes back from the click, so the
     * dialog is read from ShadowDialog.
     */
    private Dialog openDialog(int row) {
        controller.get().findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    // A click on the toggle starts the service, through the manifest, and stores the preference; a
    // second click stops it again.
    private void assertToggleRunsService(ToggleButton button, Class<?> service, String key, ToggleButton blocked) {
        button.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // resolveService matches the intent against the manifest, so this fails if the service is
        // undeclared or the intent resolves to another class.
        assertEquals(service.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        assertTrue(preferences.getBoolean(key, false));
        if (blocked != null) {
            // While one mode runs, the dialog's other toggle is not clickable; stopping the mode
            // makes it clickable again.
            assertFalse(blocked.isClickable());
        }
        button.performClick();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(service.getName(), app.getPackageManager().resolveService(stopped, 0).serviceInfo.name);
        assertFalse(preferences.getBoolean(key, false));
        if (blocked != null) {
            assertTrue(blocked.isClickable());
        }
    }

    /**
     * Runs both toggles of one dialog through start and stop, then leaves the timer mode on. It
     * closes the dialog and reopens it to check that each toggle comes back in its stored state.
     */
    private void assertPairDialog(int row, int autoId, Class<?> autoService, String autoKey,
                                  int timeId, Class<?> timeService, String timeKey) {
        open();
        Dialog dialog = openDialog(row);
        ToggleButton auto = (ToggleButton) dialog.findViewById(autoId);
        ToggleButton time = (ToggleButton) dialog.findViewById(timeId);
        assertToggleRunsService(auto, autoService, autoKey, time);
        // The timer round trip needs auto to be off, which the first round trip leaves it, because
        // a running mode blocks the other.
        assertToggleRunsService(time, timeService, timeKey, auto);
        // A third click leaves the timer service running for the reopen check.
        time.performClick();
        dialog.findViewById(R.id.ivEditDialogCancel).performClick();
        assertFalse(dialog.isShowing());

        Dialog reopened = openDialog(row);
        assertTrue(((ToggleButton) reopened.findViewById(timeId)).isChecked());
        assertFalse(((ToggleButton) reopened.findViewById(autoId)).isChecked());
    }

    @Test
    public void wifiDialogRunsAutoWifiAndTheScanTimer() {
        assertPairDialog(R.id.llWiFiSetting, R.id.toggleAutoWifi, UpdateService.class, "toggle_auto_wifi",
                R.id.toggleWifiTime, ScanService.class, "toggle_wifi_time");
    }

    @Test
    public void dataDialogRunsAutoDataAndTheScanTimer() {
        assertPairDialog(R.id.llDataSetting, R.id.toggleAutoData, DataUpdateService.class, "toggle_auto_data",
                R.id.toggleDataTime, DataScanService.class, "toggle_data_time");
    }

    @Test
    public void bluetoothDialogRunsAutoBluetooth() {
        open();
        Dialog dialog = openDialog(R.id.llBluetoothSetting);
        ToggleButton auto = (ToggleButton) dialog.findViewById(R.id.toggleAutoBluetooth);
        // Blocked is null because the Bluetooth dialog has only this one mode.
        assertToggleRunsService(auto, BTUpdateService.class, "toggle_auto_bluetooth", null);
        auto.performClick();
        dialog.findViewById(R.id.ivEditDialogCancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(((ToggleButton) openDialog(R.id.llBluetoothSetting).findViewById(R.id.toggleAutoBluetooth)).isChecked());
    }

    /**
     * Opens the row's settings dialog, clicks its timer entry and returns the input dialog that
     * opens on top.
     */
    private Dialog inputFrom(int row, int timer) {
        openDialog(row).findViewById(timer).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void save(Dialog input, String minutes) {
        ((EditText) input.findViewById(R.id.etInputTime)).setText(minutes);
        input.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void intervalInputStoresPositiveMinutesAndRejectsEmptyZeroOrText() {
        open();
        Dialog input = inputFrom(R.id.llWiFiSetting, R.id.tvWiFiTimer);
        EditText field = (EditText) input.findViewById(R.id.etInputTime);
        save(input, "");
        assertNotNull(field.getError());
        assertTrue(input.isShowing());
        // Clearing the error makes the next check see only what the 0 input sets.
        field.setError(null);
        save(input, "0");
        assertNotNull(field.getError());
        assertTrue(input.isShowing());
        assertFalse(preferences.contains("input_time"));
        save(input, "5 min");
        assertNotNull(field.getError());
        assertTrue(input.isShowing());
        assertFalse(preferences.contains("input_time"));
        // Surrounding spaces are trimmed, 7 is stored as a long and the dialog closes.
        save(input, " 7 ");
        assertEquals(7, preferences.getLong("input_time", 0));
        assertFalse(input.isShowing());

        // The data dialog writes its own key and leaves the Wi-Fi interval of 7 untouched.
        Dialog dataInput = inputFrom(R.id.llDataSetting, R.id.tvDataTimer);
        save(dataInput, "3");
        assertEquals(3, preferences.getLong("input_time_data", 0));
        assertEquals(7, preferences.getLong("input_time", 0));
        assertFalse(dataInput.isShowing());
    }
}
