/*
 * Wraps one SecurePreferences store and gives subclasses package-level helpers to write and read
 * booleans and strings, plus a public clear. Each write opens an editor, sets one entry and calls
 * apply. That queues the disk write asynchronously, while in-memory reads see the change at once.
 */
package com.solraria.kaas.library.preferences;

import android.content.SharedPreferences;

import com.securepreferences.SecurePreferences;

/**
 * Base preferences class to store data
 * using SharedPreferences.
 *
 * @see SharedPreferences#edit()
 */
public abstract class BasePreferences {

    /**
     * Each subclass passes in its own store, so instances of different subclasses never share
     * entries.
     */
    private final SecurePreferences preferences;

    BasePreferences(SecurePreferences preferences) {
        this.preferences = preferences;
    }

    final void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, true);
        editor.apply();
    }

    final boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, false);
    }

    final void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns defaultValue when no entry exists under key, following SharedPreferences.getString.
     */
    final String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Clear all preferences.
     *
     * @see SharedPreferences#edit()#clear()
     */
    public final void clear() {
        // Empties only the store this instance holds; the other subclass's file is left as it is.
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }
}
