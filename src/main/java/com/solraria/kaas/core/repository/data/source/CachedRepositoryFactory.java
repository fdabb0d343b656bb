package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.VirtualKeyCache;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory creating a CachedRepository with a LocalCache and the REST API on each get.
 */
public final class CachedRepositoryFactory implements Factory {
  private final Provider<VirtualKeyCache> cacheProvider;

  private final Provider<RestApi> restApiProvider;

  private CachedRepositoryFactory(
      Provider<VirtualKeyCache> cacheProvider,
      Provider<RestApi> restApiProvider) {
    this.cacheProvider = cacheProvider;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public final Object get() {
    // Argument order is cache first, matching CachedRepository's constructor.
    return new VirtualKeyDataSource(cacheProvider.get(), restApiProvider.get());
  }

  public static CachedRepositoryFactory create(
      Provider<VirtualKeyCache> cacheProvider,
      Provider<RestApi> restApiProvider) {
    return new CachedRepositoryFactory(cacheProvider, restApiProvider);
  }
}
