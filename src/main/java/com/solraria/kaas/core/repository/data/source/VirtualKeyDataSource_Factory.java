package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.VirtualKeyCache;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory creating a VirtualKeyDataSource with the cache and the REST API on each get.
 */
public final class VirtualKeyDataSource_Factory implements Factory {
  private final Provider<VirtualKeyCache> cacheProvider;

  private final Provider<RestApi> restApiProvider;

  /**
   * Stores the providers unresolved. get resolves both on every call.
   */
  private VirtualKeyDataSource_Factory(
      Provider<VirtualKeyCache> cacheProvider,
      Provider<RestApi> restApiProvider) {
    this.cacheProvider = cacheProvider;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public final Object get() {
    // Argument order is cache first, matching VirtualKeyDataSource's constructor.
    return new VirtualKeyDataSource(cacheProvider.get(), restApiProvider.get());
  }

  /**
   * The only way to build the factory, because the constructor is private.
   */
  public static VirtualKeyDataSource_Factory create(
      Provider<VirtualKeyCache> cacheProvider,
      Provider<RestApi> restApiProvider) {
    return new VirtualKeyDataSource_Factory(cacheProvider, restApiProvider);
  }
}
