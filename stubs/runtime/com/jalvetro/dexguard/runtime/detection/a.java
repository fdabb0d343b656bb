/*
 * Stand-in for the DexGuard runtime holder of the check object that DebugBlocker hands to
 * DebugDetector.d; the check carries nothing.
 */
package com.jalvetro.dexguard.runtime.detection;

final class a {
    static class e {
    }
}
