package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory creating a RemoteDataSource from the REST API provider on each get.
 */
public final class RemoteDataSourceFactory implements Factory {
  private final Provider<RestApi> restApiProvider;

  private RemoteDataSourceFactory(Provider<RestApi> restApiProvider) {
    this.restApiProvider = restApiProvider;
  }

  @Override
  public final Object get() {
    return new ClientDeviceUpdaterProvider(restApiProvider.get());
  }

  public static RemoteDataSourceFactory create(Provider<RestApi> restApiProvider) {
    return new RemoteDataSourceFactory(restApiProvider);
  }
}
