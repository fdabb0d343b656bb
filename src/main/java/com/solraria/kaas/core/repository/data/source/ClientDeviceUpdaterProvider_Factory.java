/*
 * Dagger-style factory reached only through the static create method, since its constructor is
 * private. It implements the raw Factory type, so get is typed as Object and callers must cast the
 * result to ClientDeviceUpdaterProvider.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory creating a ClientDeviceUpdaterProvider from the REST API provider on each get.
 */
public final class ClientDeviceUpdaterProvider_Factory implements Factory {
  private final Provider<RestApi> restApiProvider;

  private ClientDeviceUpdaterProvider_Factory(Provider<RestApi> restApiProvider) {
    this.restApiProvider = restApiProvider;
  }

  @Override
  public final Object get() {
    // Nothing is cached here: each call builds a new provider, and it takes a RestApi from the
    // injected provider at that moment.
    return new ClientDeviceUpdaterProvider(restApiProvider.get());
  }

  public static ClientDeviceUpdaterProvider_Factory create(Provider<RestApi> restApiProvider) {
    return new ClientDeviceUpdaterProvider_Factory(restApiProvider);
  }
}
