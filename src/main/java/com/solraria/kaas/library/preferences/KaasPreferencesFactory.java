/*
 * Builds KaasPreferences for dagger from a Context provider. create only wraps the provider, and
 * each get() call fetches the Context and constructs a new KaasPreferences.
 */
package com.solraria.kaas.library.preferences;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class  KaasPreferencesFactory implements Factory<KaasPreferences> {
    private final Provider<Context> context;

    private KaasPreferencesFactory(Provider<Context> context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public KaasPreferences get() {
        return new KaasPreferences(context.get());
    }

    public static KaasPreferencesFactory create(Provider<Context> context) {
        return new KaasPreferencesFactory(context);
    }
}
