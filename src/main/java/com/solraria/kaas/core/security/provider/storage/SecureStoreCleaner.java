/*
 * Copies the ids held by a StoreIdProvider into KeyStorage, then clears the provider. The
 * key-store id goes into the PRIMARY slot and, when present, the preferences id into SECONDARY.
 * Nothing happens unless the key-store id is non-empty. A static character transform produces the
 * debug log messages and shares two static counters with the method.
 */
package com.solraria.kaas.core.security.provider.storage;

import android.graphics.PointF;
import android.widget.ExpandableListView;

import com.solraria.kaas.logging.Plop;

import javax.inject.Inject;

public final class SecureStoreCleaner {
    private final StoreIdProvider idProvider;
    private final KeyStorage store;


    /**
     * Constructor.
     *
     * @param idProvider the store id provider
     * @param store      the store
     */
    @Inject
    SecureStoreCleaner(final StoreIdProvider idProvider,
            final KeyStorage store) {
        this.idProvider = idProvider;
        this.store = store;
    }

    /**
     * Moves the ids kept by the id provider into the store, then clears the id provider.
     */
    public final void clearStoredKeys() {
        final String keyStoreId = this.idProvider.getId(StoreIdProvider.Store.KEY_STORE);
        // getId must not return null here. When this id is empty, the preferences id is neither
        // copied nor cleared.
        if (!keyStoreId.isEmpty()) {
            // The length of the zero vector is 0, so the sign term below is 0 and the transform
            // argument stays 5653.
            final float length = PointF.length(0.0F, 0.0F);
            Plop.d(transform("", 5653 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern());
            this.store.putKey(KeyStorage.KeyType.PRIMARY, keyStoreId);
            final String preferenceStoreId = this.idProvider.getId(StoreIdProvider.Store.PREFERENCES);
            if (!preferenceStoreId.isEmpty()) {
                controlSeed = (controlState + 95) % 128;
                this.store.putKey(KeyStorage.KeyType.SECONDARY, preferenceStoreId);
            }
            // Clearing comes only after both writes, so a putKey that throws leaves the ids in
            // place for a later attempt.
            this.idProvider.clear();
            Plop.d(transform("", 26016 - ExpandableListView.getPackedPositionChild(0L)).intern());
            controlSeed = (controlState + 21) % 128;
        }
    }

    // State of the string decoder
    private static long cipherKey = -2390285088104224976L;
    private static int controlState = 1;
    private static int controlSeed;

    /**
     * controlSeed does not change inside the loop, so one parity test picks the branch for the
     * whole string. With controlSeed 0, 77 is odd: each char is XORed with index * i and the low
     * bits of cipherKey, advancing by one. An even value instead masks with index << i (shift
     * taken mod 32), subtracts cipherKey and jumps 62 positions.
     */
    private static String transform(String string, int i) {
        char[] chars = null;
        if (string != null) {
            controlState = (controlSeed + 113) % 128;
            chars = string.toCharArray();
        }
        char[] result = new char[chars.length];
        int index = 0;
        while (index < chars.length) {
            final int state = controlSeed + 77;
            controlState = state % 128;
            if (state % 2 != 0) {
                result[index] = (char) (int) (chars[index] ^ index * i ^ cipherKey);
                index++;
                continue;
            }
            result[index] = (char) (int) ((chars[index] & index << i) - cipherKey);
            index += 62;
        }
        return new String(result);
    }
}
