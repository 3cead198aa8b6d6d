/*
 * Reports root access from two checks run in order: the build tags first, then whether any of
 * seven fixed su paths exists, returning true at the first hit.
 */
package com.quavetra.batteryamplifierpro.classes;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device shows the usual signs of root access.
 */
public class Root {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

    // True for a build signed with test keys, or when an su binary stands in a usual system path.
    public boolean isDeviceRooted() {
        String buildTags = Build.TAGS;
        // Null tags skip this check and fall through to the path checks, so they never count as
        // rooted alone.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
