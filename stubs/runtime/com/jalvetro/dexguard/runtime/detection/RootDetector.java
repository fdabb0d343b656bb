/*
 * Stand-in for DexGuard's runtime root detector, as the app links it (the real runtime ships with
 * the protected build only). It computes real checks: the build's release keys and the usual su
 * binaries. 0 means not detected.
 */
package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.os.Build;

import java.io.File;

public final class RootDetector {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
            "/system/app/Superuser.apk"};

    private RootDetector() {
    }

    public static int isDeviceRooted(Context context) {
        int detected = Build.TAGS != null && Build.TAGS.contains("test-keys") ? 1 : 0;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                detected |= 2;
            }
        }
        return detected;
    }
}
