/*
 * A Dagger factory that builds a new EcuCommandSenderProvider from three injected providers on
 * each get. The constructor is private, so create is the only way to obtain the factory.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * It implements the raw Factory type, so get returns Object and callers must cast the result.
 */
public final class EcuCommandSenderProvider_Factory implements Factory {
  private final Provider<RestApi> restApiProvider;

  private final Provider<EcuCommandCache> cacheProvider;

  private final Provider<EcuCommandPrivateDataMapper> mapperProvider;

  private EcuCommandSenderProvider_Factory(Provider<RestApi> restApiProvider,
      Provider<EcuCommandCache> cacheProvider,
      Provider<EcuCommandPrivateDataMapper> mapperProvider) {
    this.restApiProvider = restApiProvider;
    this.cacheProvider = cacheProvider;
    this.mapperProvider = mapperProvider;
  }

  @Override
  public final Object get() {
    // The providers are read in constructor order: restApi, then cache, then mapper.
    return new EcuCommandSenderProvider(
        restApiProvider.get(), cacheProvider.get(), mapperProvider.get());
  }

  public static EcuCommandSenderProvider_Factory create(
      Provider<RestApi> restApiProvider,
      Provider<EcuCommandCache> cacheProvider,
      Provider<EcuCommandPrivateDataMapper> mapperProvider) {
    return new EcuCommandSenderProvider_Factory(restApiProvider, cacheProvider, mapperProvider);
  }
}
