/*
 * Stores library settings in a SecurePreferences file named kaas_prefs.xml. Entries can only be
 * reached through the Key enum, so callers cannot pass arbitrary key strings. Each Key carries the
 * fixed name used in the file. Boolean access is limited to putTrue and a read that falls back to
 * false.
 */
package com.solraria.kaas.library.preferences;

import android.content.Context;

import com.securepreferences.SecurePreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Stores data using SharedPreferences. Default directory
 * is /data/data/{package_name}/shared_prefs/.
 * <p>
 * Tied to the {@link Key} enum.
 *
 * @see Context#getSharedPreferences(String, int).
 */
@Singleton
public class KaasPreferences extends BasePreferences {

    @Inject
    public KaasPreferences(Context context) {
        super(new SecurePreferences(context, "<KAAS_PREFERENCES_PASSWORD>", "kaas_prefs.xml"));
    }

    public enum Key {
        SESSION_OPEN("com.solraria.kaas.SESSION_OPEN"),
        BASE_URL("com.solraria.kaas.KAAS_URL"),
        SELECTED_VIRTUAL_KEY_ID("com.solraria.kaas.SELECTED_VIRTUAL_KEY_ID"),
        MIDDLEWARE_PUBLIC("com.solraria.kaas.MIDDLEWARE_PUBLIC_KEY");

        /**
         * This is the name under which the value is saved, so changing it leaves earlier saved
         * values under the old name and out of reach.
         */
        final String key;
        Key(String key) {
            this.key = key;
        }
    }

    public final void putTrue(Key key) {
        super.putBoolean(key.key, true);
    }

    /**
     * Returns false when the entry has never been written.
     */
    public final boolean getBoolean(Key key) {
        return super.getBoolean(key.key, false);
    }

    public final void putString(Key key, String value) {
        super.putString(key.key, value);
    }

    public final String getString(Key key, String defaultValue) {
        return super.getString(key.key, defaultValue);
    }
}
