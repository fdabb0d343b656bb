package com.solraria.kaas.core.security.provider.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wrapped key pairs where an earlier release kept them, outside the encrypted preferences.
 * SecureStoreCleaner moves them into the KeyStorage once and then clears them.
 */
public final class StoreIdProvider {

    /**
     * Constant names are the preference keys read by getId, so renaming one stops values kept
     * under the old name from being found.
     */
    public enum Store {
        KEY_STORE,
        PREFERENCES
    }

    private final SharedPreferences preferences;

    public StoreIdProvider(final Context context) {
        // Changing this file name makes getId read a different, empty file.
        this.preferences = context.getSharedPreferences("kaas_store_ids", Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty string, never null, when nothing is kept for that store.
     */
    public final String getId(final Store store) {
        return preferences.getString(store.name(), "");
    }

    public final void clear() {
        // Removes every entry in that file at once.
        preferences.edit().clear().apply();
    }
}
