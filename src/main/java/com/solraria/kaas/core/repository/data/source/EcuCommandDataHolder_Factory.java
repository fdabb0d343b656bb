package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory creating an EcuCommandDataHolder from the cache and REST API providers on each
 * get.
 */
public final class EcuCommandDataHolder_Factory implements Factory {
  private final Provider<EcuMessageCache> cacheProvider;

  private final Provider<RestApi> restApiProvider;

  private EcuCommandDataHolder_Factory(
      Provider<EcuMessageCache> cacheProvider,
      Provider<RestApi> restApiProvider) {
    this.cacheProvider = cacheProvider;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public final Object get() {
    // Argument order is cache first, then REST API, matching the holder constructor.
    return new EcuCommandDataHolder(cacheProvider.get(), restApiProvider.get());
  }

  public static EcuCommandDataHolder_Factory create(
      Provider<EcuMessageCache> cacheProvider,
      Provider<RestApi> restApiProvider) {
    return new EcuCommandDataHolder_Factory(cacheProvider, restApiProvider);
  }
}
