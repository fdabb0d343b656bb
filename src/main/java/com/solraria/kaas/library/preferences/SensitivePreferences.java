/*
 * Holds the API key and secret key in a SecurePreferences file, kaas_secured_prefs.xml, kept apart
 * from the general settings store. Only string access is offered, and it goes through the Key
 * enum.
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
public class SensitivePreferences extends BasePreferences {

    @Inject
    public SensitivePreferences(Context context) {
        super(new SecurePreferences(context,
                "<SENSITIVE_PREFERENCES_PASSWORD>",
                "kaas_secured_prefs.xml"));
    }

    public enum Key {
        API_KEY("com.solraria.kaas.API_KEY"),
        SECRET_KEY("com.solraria.kaas.SECRET_KEY");

        /**
         * This is the name under which the value is saved, so renaming it strands earlier saved
         * values under the old name.
         */
        final String key;
        Key(String key) {
            this.key = key;
        }
    }

    public final void putString(Key key, String value) {
        super.putString(key.key, value);
    }

    /**
     * Returns defaultValue when the key has never been stored.
     */
    public final String getString(Key key, String defaultValue) {
        return super.getString(key.key, defaultValue);
    }
}
