package com.solraria.kaas.core.security.provider.storage;

import android.content.SharedPreferences;

/**
 * Keeps the two wrapped key pairs, Base64 encoded, in the given preferences.
 */
public abstract class KeyStorage {

    /**
     * Each constant's name is used as the preference key, so renaming a constant stops earlier
     * stored keys from being found.
     */
    public enum KeyType {
        PRIMARY,
        SECONDARY
    }

    private final SharedPreferences preferences;

    protected KeyStorage(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Returns an empty string, never null, when no key of that type is stored.
     */
    public final String getKey(final KeyType type) {
        return preferences.getString(type.name(), "");
    }

    public final void putKey(final KeyType type, final String key) {
        preferences.edit().putString(type.name(), key).apply();
    }

    public final void clear() {
        // Removes every entry in these preferences, not only the two key types.
        preferences.edit().clear().apply();
    }
}
