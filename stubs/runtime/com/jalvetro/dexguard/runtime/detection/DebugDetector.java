/*
 * Stand-in for DexGuard's runtime debug detector, as the app links it. It computes real checks: the
 * application's debuggable flag and an attached debugger. 0 means not detected.
 */
package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

public final class DebugDetector {
    /**
     * Last result of a debugger check, read by DebugBlocker.
     */
    static int c;

    private DebugDetector() {
    }

    public static int isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
    }

    public static int isDebuggerConnected() {
        return Debug.isDebuggerConnected() ? 1 : 0;
    }

    static boolean d(a.e check) {
        c = isDebuggerConnected();
        return c != 0;
    }
}
