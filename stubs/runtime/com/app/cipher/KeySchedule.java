/*
 * Stand-in for the key schedule of DexGuard's asset cipher, which BlockDecryptingInputStream needs.
 * The assets it decrypts are hidden on purpose: this stand-in has the members the stream uses and
 * refuses to build a schedule, so nothing is decrypted.
 */
package com.app.cipher;

public final class KeySchedule {
    int[] subkeys;
    int[][] sBoxes;

    public KeySchedule(int[] key, int rounds, boolean decrypt, boolean reserved) {
        throw new UnsupportedOperationException("Hidden assets are not decrypted in this build");
    }
}
