/*
 * Dagger factory that builds a new VirtualKeyCacheImpl on each get. It asks the provider for the
 * database only at that moment, so nothing is opened until an instance is requested.
 */
package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualKeyCacheImpl_Factory implements Factory<com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl> {
    private final Provider<RepositoryDatabase> databaseProvider;

    private VirtualKeyCacheImpl_Factory(Provider<RepositoryDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl get() {
        return new VirtualKeyCacheImpl(databaseProvider.get());
    }

    /**
     * The only way to obtain a factory, because the constructor is private.
     */
    public static VirtualKeyCacheImpl_Factory create(Provider<RepositoryDatabase> databaseProvider) {
        return new VirtualKeyCacheImpl_Factory(databaseProvider);
    }
}
