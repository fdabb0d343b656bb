package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Despite its name, this supplies the ClientDeviceCache, backed by ClientDeviceCacheImpl through
 * provideCacheId.
 */
public final class CacheIdFactory implements Factory<com.solraria.kaas.core.repository.cache.VirtualKeyCache> {
  private final RepositoryModule module;

  private final Provider<com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl> clientDeviceCacheProvider;

  private CacheIdFactory(RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl> provider) {
    this.module = module;
    this.clientDeviceCacheProvider = provider;
  }

  @Override
  public com.solraria.kaas.core.repository.cache.VirtualKeyCache get() {
    // A null cache from the module throws NullPointerException instead of being injected.
    return Preconditions.checkNotNull(module.provideCacheId(clientDeviceCacheProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CacheIdFactory create(RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl> provider) {
    return new CacheIdFactory(module, provider);
  }
}
