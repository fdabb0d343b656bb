/*
 * Stand-in for the DexGuard runtime base class that DebugBlocker extends; it adds nothing.
 */
package com.jalvetro.dexguard.runtime.detection;

public class d {
}
