package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory creating a RemoteRepository from the REST API provider on each get.
 */
public final class RemoteRepositoryFactory implements Factory {
  private final Provider<RestApi> restApiProvider;

  private RemoteRepositoryFactory(Provider<RestApi> restApiProvider) {
    this.restApiProvider = restApiProvider;
  }

  @Override
  public final Object get() {
    // Provider is read per call, so scoping depends on the RestApi binding.
    return new VirtualKeyProvider(restApiProvider.get());
  }

  public static RemoteRepositoryFactory create(Provider<RestApi> restApiProvider) {
    return new RemoteRepositoryFactory(restApiProvider);
  }
}
