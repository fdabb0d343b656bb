/*
 * Stand-in for DexGuard's runtime hook detector, as DebugBlocker calls it: a passes the native
 * result through and c narrows it to the int DebugBlocker mixes in.
 */
package com.jalvetro.dexguard.runtime.detection;

final class HookDetector {
    private HookDetector() {
    }

    static long a(long value) {
        return value;
    }

    static int c(long value) {
        return (int) value;
    }
}
