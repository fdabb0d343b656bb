package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Despite its name, this supplies the ClientDeviceCache, backed by ClientDeviceCacheImpl through
 * provideCacheId.
 */
public final class CacheIdFactory implements Factory<com.solraria.kaas.core.repository.cache.ClientDeviceCache> {
  private final RepositoryModule module;

  private final Provider<com.solraria.kaas.core.repository.cache.ClientDeviceCacheImpl> clientDeviceCacheProvider;

  private CacheIdFactory(RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.ClientDeviceCacheImpl> provider) {
    this.module = module;
    this.clientDeviceCacheProvider = provider;
  }

  @Override
  public com.solraria.kaas.core.repository.cache.ClientDeviceCache get() {
    // A null cache from the module throws NullPointerException instead of being injected.
    return Preconditions.checkNotNull(module.provideCacheId(clientDeviceCacheProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CacheIdFactory create(RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.ClientDeviceCacheImpl> provider) {
    return new CacheIdFactory(module, provider);
  }
}
