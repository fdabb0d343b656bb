/*
 * Builds SensitivePreferences for dagger from a Context provider. create only stores the provider,
 * and each get() call fetches a Context and constructs a new SensitivePreferences over the secured
 * file.
 */
package com.solraria.kaas.library.preferences;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class  SensitivePreferencesFactory implements Factory<SensitivePreferences> {
    private final Provider<Context> context;

    private SensitivePreferencesFactory(Provider<Context> context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public SensitivePreferences get() {
        return new SensitivePreferences(context.get());
    }

    public static SensitivePreferencesFactory create(Provider<Context> context) {
        return new SensitivePreferencesFactory(context);
    }
}
