/*
 * Dagger factory for SecureStoreCleaner: get() pulls fresh dependencies from both providers and
 * builds a new cleaner on each call, while create builds one from instances already in hand.
 */
package com.solraria.kaas.core.security.provider.storage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecureStoreCleanerFactory implements Factory {
    private Provider<KeyStorage> storeProvider;
    private Provider<StoreIdProvider> idProvider;

    public SecureStoreCleanerFactory(final Provider<KeyStorage> storeProvider, final Provider<StoreIdProvider> idProvider) {
        this.storeProvider = storeProvider;
        this.idProvider = idProvider;
    }

    @Override
    public final Object get() {
        // The argument order differs from this factory's constructor: the cleaner takes the id
        // provider first, then the store.
        return new SecureStoreCleaner(this.idProvider.get(), this.storeProvider.get());
    }

    /**
     * Creates and returns a new cleaner.
     *
     * @return the cleaner
     */
    public static SecureStoreCleaner create(final StoreIdProvider idProvider, final KeyStorage storeProvider) {
        return new SecureStoreCleaner(idProvider, storeProvider);
    }
}
