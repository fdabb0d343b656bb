/*
 * Static integer helpers for division, remainder and a*c+b; c steps back one index with
 * wraparound, so index 0, length 5 gives 4.
 */
package com.jalvetro.dexguard.runtime;

public final class a {
    public static int b(int a, int b) {
        return a / b;
    }

    public static int e(int a, int b) {
        return a % b;
    }

    public static int c(int index, int length) {
        return (index + length - 1) % length;
    }

    public static int e(int a, int b, int c) {
        return a * c + b;
    }
}
