/*
 * Drives BatteryInformationActivity end to end in Robolectric. Every test starts through launch,
 * which posts a sticky battery broadcast before the activity exists, checks that the manifest
 * makes it the launcher entry and runs setup. Later broadcasts are delivered by idling the main
 * looper. The battery helper fixes health, voltage, temperature and technology and varies only
 * level, scale and plug, so assertions can read the derived text and the drawable resource behind
 * each image. Other tests cover clean-up through the shadow ActivityManager, the OS name toast,
 * the settings round trip and rotation.
 */
package com.quavetra.batteryamplifierpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavetra.batteryamplifierpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatteryInformationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Voltage is in millivolts and temperature in tenths of a degree, so 4200 and 315 show as 4.2
     * and 31.5.
     */
    private static Intent battery(int level, int scale, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    // Starts the screen as the launcher does, after the system's sticky battery broadcast.
    private ActivityController<BatteryInformationActivity> launch(Intent battery) {
        // Sticky, so the broadcast is handed to the receiver the activity registers during setup,
        // as the system does on a device.
        app.sendStickyBroadcast(battery);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BatteryInformationActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<BatteryInformationActivity> controller =
                Robolectric.buildActivity(BatteryInformationActivity.class, launch).setup();
        // Idling runs the delivered broadcast and anything else posted to the main thread before
        // any assertion reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(BatteryInformationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int backgroundOf(BatteryInformationActivity activity, int id) {
        // Compares resource ids, not pixels: the shadow records which drawable resource the
        // background was created from.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void launcherOpensTheScreenWithEveryViewTheCodeUses() {
        BatteryInformationActivity activity = launch(battery(80, 100, 0)).get();
        // Each check's message is the view's entry name, so an id missing from the layout fails by
        // name.
        for (int id : new int[]{R.id.tvBatteryLevel, R.id.tvTemperature, R.id.tvVoltage, R.id.tvCapacity,
                R.id.tvHelth, R.id.tvtechnology, R.id.tvOsName, R.id.ivPlugType, R.id.tvTimeLeftHour,
                R.id.tvTimeLeftMinut, R.id.btnCleanUpButton, R.id.llOsName, R.id.ivBattery, R.id.ivSetting}) {
            assertNotNull(activity.getResources().getResourceEntryName(id), activity.findViewById(id));
        }
    }

    @Test
    public void batteryStatusFollowsTheBroadcastAndThePlug() {
        BatteryInformationActivity activity = launch(battery(45, 50, BatteryManager.BATTERY_PLUGGED_AC)).get();
        // A level of 45 on a scale of 50 is 45 × 100 / 50 = 90 %.
        assertEquals("90%", text(activity, R.id.tvBatteryLevel));
        assertEquals("31.5", text(activity, R.id.tvTemperature));
        assertEquals("4.2", text(activity, R.id.tvVoltage));
        assertEquals("1000", text(activity, R.id.tvCapacity));
        assertEquals("Good", text(activity, R.id.tvHelth));
        assertEquals("Li-ion", text(activity, R.id.tvtechnology));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPlugType).getVisibility());
        assertEquals(R.drawable.plug_icon_ac, backgroundOf(activity, R.id.ivPlugType));
        // 90 % picks b81_91; further down, 5 % picks b0_8 and 100 % picks b100.
        assertEquals(R.drawable.b81_91, backgroundOf(activity, R.id.ivBattery));

        // The new sticky broadcast replaces the old one and reaches the registered receiver, so
        // the same views update without a relaunch.
        app.sendStickyBroadcast(battery(5, 100, BatteryManager.BATTERY_PLUGGED_USB));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.plug_icon_usb, backgroundOf(activity, R.id.ivPlugType));
        assertEquals(R.drawable.b0_8, backgroundOf(activity, R.id.ivBattery));

        app.sendStickyBroadcast(battery(100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Plugged 0 means running on battery, and the plug image is then removed from the layout
        // with GONE rather than left blank.
        assertEquals(View.GONE, activity.findViewById(R.id.ivPlugType).getVisibility());
        assertEquals(R.drawable.b100, backgroundOf(activity, R.id.ivBattery));
    }

    @Test
    public void timeLeftComesFromTheStoredDropRate() {
        // The first broadcast only sets the baseline: 80 % at the seeded 420 s per percent.
        BatteryInformationActivity activity = launch(battery(80, 100, 0)).get();
        // 80 × 420 s = 33600 s, which is 9 h (32400 s) plus 1200 s, shown as 20 min.
        assertEquals("9", text(activity, R.id.tvTimeLeftHour));
        assertEquals("20", text(activity, R.id.tvTimeLeftMinut));

        // 80 to 78 in 600 s: 300 s per percent, averaged with 420 gives 360, 78 * 360 s = 7 h 48 min.
        // A broadcast in between for a new temperature at the same level keeps the timing.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("STS", System.currentTimeMillis() / 1000 - 600).commit();
        // This same-level broadcast must leave STS alone. If it reset STS, the drop that follows
        // would be timed from now and the average would no longer come to 360.
        app.sendStickyBroadcast(battery(80, 100, 0).putExtra(BatteryManager.EXTRA_TEMPERATURE, 320));
        shadowOf(Looper.getMainLooper()).idle();
        app.sendStickyBroadcast(battery(78, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", text(activity, R.id.tvTimeLeftHour));
        assertEquals("48", text(activity, R.id.tvTimeLeftMinut));
    }

    /**
     * Registers a bare package with no activities, so it has no launcher entry unless a test adds
     * one.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Clicks clean-up, then waits up to 10 s (100 polls of 100 ms) for the spinner to close. Real
     * sleeps let work on other threads finish, and each idle runs what that work posts back to the
     * main thread.
     */
    private static void cleanUp(BatteryInformationActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btnCleanUpButton).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        for (int i = 0; i < 100 && spinner.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(spinner.isShowing());
    }

    @Test
    public void cleanUpKillsOnlyLaunchableForeignPackagesBehindTheSpinner() throws Exception {
        BatteryInformationActivity activity = launch(battery(80, 100, 0)).get();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // This app and an installed package without a launcher entry are left alone.
        install("com.example.service");
        cleanUp(activity);
        // The shadow keeps the last package passed to killBackgroundProcesses, so null means
        // nothing was killed.
        assertNull(shadowOf(am).getBackgroundPackage());

        ResolveInfo launchable = new ResolveInfo();
        launchable.activityInfo = new ActivityInfo();
        launchable.activityInfo.packageName = "com.example.game";
        launchable.activityInfo.name = "com.example.game.Main";
        // With this entry, a launcher query limited to com.example.game finds it, which is what
        // makes it a clean-up target.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game"), launchable);
        install("com.example.game");
        cleanUp(activity);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void tapOnOsNameToastsTheCodeName() {
        BatteryInformationActivity activity = launch(battery(80, 100, 0)).get();
        assertEquals("VANILLA_ICE_CREAM", text(activity, R.id.tvOsName));
        // The click goes to the row layout, not to the text view, so the whole row is the tap
        // target.
        activity.findViewById(R.id.llOsName).performClick();
        assertEquals("VANILLA_ICE_CREAM", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpenAndHomeReturnsAndRotationKeepsTheScreen() {
        ActivityController<BatteryInformationActivity> controller = launch(battery(80, 100, 0));
        BatteryInformationActivity activity = controller.get();
        activity.findViewById(R.id.ivSetting).performClick();
        // getNextStartedActivity takes the intent passed to startActivity without launching
        // anything, which is why the settings screen is built by hand next.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatterySettingActivity.class.getName(), started.getComponent().getClassName());

        BatterySettingActivity settings = Robolectric.buildActivity(BatterySettingActivity.class, started).setup().get();
        settings.findViewById(R.id.ivHome).performClick();
        // Home finishes the settings screen, returning to the information screen below it.
        assertTrue(settings.isFinishing());

        // The manifest hands rotation to the activity, so the same instance stays.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity unless the manifest's configChanges covers
        // the change. If it does, onConfigurationChanged is called on the same instance.
        controller.configurationChange(landscape);
        // Reference equality, since a recreated activity would be a new object.
        assertTrue(controller.get() == activity);
        assertFalse(BatteryInformationActivity.onrotaion);
    }
}
