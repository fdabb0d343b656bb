/*
 * Provides KeyStorage on top of Android's EncryptedSharedPreferences, using a file name produced
 * at construction by a character-mixing decoder. The master key comes from MasterKeys.getOrCreate
 * with the AES256-GCM spec; preference names are encrypted with AES256-SIV and values with
 * AES256-GCM.
 */
package com.solraria.kaas.core.security.provider.storage;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.app.cipher.CharMixer;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Singleton;

@Singleton
public final class EncryptedPreferences extends KeyStorage {

    /**
     * Constructor.
     *
     * @param context the context
     */
    public EncryptedPreferences(final Context context) throws GeneralSecurityException, IOException {
        // SIV encryption of names is deterministic, so the same key name maps to the same stored
        // entry on every read.
        super(EncryptedSharedPreferences.create(decodeText("", "",
                "",
                (ViewConfiguration.getDoubleTapTimeout() >> 16) + 1866326778,
                (char) TextUtils.getOffsetAfter("", 0)).intern(),
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM));
    }

    // State of the string decoder
    private static long cipherKey = -7665619894740600891L;
    private static int controlState;
    private static int controlSeed = 1;
    private static int intMask;
    private static char charMask;

    /**
     * Copies seed and key before altering them, so the callers' strings stay unchanged. The seed
     * needs at least four characters and the key at least three, since the loop reads state[(index
     * + 3) % 4] and round[2] is adjusted. CharMixer.mix advances the state once per character
     * before it is XORed into the output, and each result is cut to 16 bits.
     */
    private static String decodeText(String seed, String key, String data, int offset,
            char mask) {
        final char[] input = data != null ? data.toCharArray() : null;
        final char[] keyChars = key != null ? key.toCharArray() : null;
        final char[] state = (seed != null ? seed.toCharArray() : null).clone();
        final char[] round = keyChars.clone();
        if (input.length == 0) return "";
        state[0] = (char) (mask ^ state[0]);
        round[2] += (char) offset;
        final int length = input.length;
        final char[] output = new char[length];
        // controlState and controlSeed are static and rewritten on every call; the exit value
        // derived from them decides below whether the call returns normally.
        final int entry = controlState + 49;
        controlSeed = entry % 128;
        for (int index = 0; index < length; index++) {
            CharMixer.mix(state, round, index);
            output[index] = (char) (int) (input[index] ^ state[(index + 3) % 4] ^ cipherKey ^ intMask
                    ^ charMask);
        }
        final String result = new String(output);
        final int exit = controlSeed + 119;
        controlState = exit % 128;
        if (exit % 2 == 0) {
            return result;
        }
        // Throws a NullPointerException when the exit state is odd
        int ignored = ((Object[]) null).length;
        return result;
    }
}
