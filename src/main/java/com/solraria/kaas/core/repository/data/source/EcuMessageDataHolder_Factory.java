/*
 * Holding providers rather than values puts off resolving the cache and REST API until get runs,
 * not when the factory is built.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory creating an EcuMessageDataHolder from the cache and REST API providers on each
 * get.
 */
public final class EcuMessageDataHolder_Factory implements Factory {
  private final Provider<EcuMessageCache> cacheProvider;

  private final Provider<RestApi> restApiProvider;

  private EcuMessageDataHolder_Factory(
      Provider<EcuMessageCache> cacheProvider,
      Provider<RestApi> restApiProvider) {
    this.cacheProvider = cacheProvider;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public final Object get() {
    // The argument order is cache first, then restApi, matching the holder's constructor.
    return new EcuMessageDataHolder(cacheProvider.get(), restApiProvider.get());
  }

  /**
   * The constructor is private, so this is the only entry point, and it only stores the providers
   * without calling them.
   */
  public static EcuMessageDataHolder_Factory create(
      Provider<EcuMessageCache> cacheProvider,
      Provider<RestApi> restApiProvider) {
    return new EcuMessageDataHolder_Factory(cacheProvider, restApiProvider);
  }
}
