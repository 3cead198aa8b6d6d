/*
 * Runs the app's launcher screen in Robolectric and prints what it shows. start() first sends a
 * sticky battery broadcast, so the screen finds it when it registers its receiver. It then
 * resolves the launch intent, builds that activity class by name and drives it to resumed. The
 * main looper is drained before print walks the content view. Each battery extra comes from a -D
 * system property or a default, and level over scale gives the shown percentage, 45 of 50 being 90
 * %.
 */
package com.quavetra.batteryamplifierpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on its host here, Robolectric: sends the sticky battery broadcast built from -D
 * properties, opens the launcher activity as the launcher would and prints what its screen shows.
 * mvn -B test -Dtest=StartApp -Dlevel=45 -Dscale=50 -Dplugged=2
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Integer.getInteger returns the default when the property is unset or not a whole number.
        // Temperature is in tenths of a degree, so 300 means 30 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 80))
                .putExtra(BatteryManager.EXTRA_SCALE, Integer.getInteger("scale", 100))
                .putExtra(BatteryManager.EXTRA_PLUGGED, Integer.getInteger("plugged", BatteryManager.BATTERY_PLUGGED_AC))
                .putExtra(BatteryManager.EXTRA_HEALTH, Integer.getInteger("health", BatteryManager.BATTERY_HEALTH_GOOD))
                .putExtra(BatteryManager.EXTRA_STATUS, Integer.getInteger("status", BatteryManager.BATTERY_STATUS_CHARGING))
                .putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("voltage", 4200))
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("temperature", 300))
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("technology", "Li-ion")));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Draining the main looper runs work the activity posted during setup, so the printed text
        // is the settled state.
        shadowOf(Looper.getMainLooper()).idle();
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /**
     * Walks depth-first in child order. Groups recurse, text views print their id name and text,
     * and the plug-type image, which has no text, prints whether it is visible.
     */
    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            System.out.println(name(view) + ": " + ((TextView) view).getText());
        } else if (view.getId() == R.id.ivPlugType) {
            System.out.println(name(view) + ": " + (view.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
    }

    /**
     * Every view printed must carry a resource id, since getResourceEntryName throws for one that
     * has none.
     */
    private static String name(View view) {
        return view.getResources().getResourceEntryName(view.getId());
    }
}
