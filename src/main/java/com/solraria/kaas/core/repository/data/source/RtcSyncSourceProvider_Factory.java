/*
 * Dagger-style factory reached only through the static create method, since its constructor is
 * private. It implements the raw Factory type, so get is typed as Object and callers must cast to
 * RtcSyncSourceProvider.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory creating an RtcSyncSourceProvider from the REST API provider on each get.
 */
public final class RtcSyncSourceProvider_Factory implements Factory {
  private final Provider<RestApi> restApiProvider;

  private RtcSyncSourceProvider_Factory(Provider<RestApi> restApiProvider) {
    this.restApiProvider = restApiProvider;
  }

  @Override
  public final Object get() {
    // Each call builds a new instance and pulls a fresh RestApi from the provider; nothing is kept
    // between calls.
    return new RtcSyncSourceProvider(restApiProvider.get());
  }

  public static RtcSyncSourceProvider_Factory create(Provider<RestApi> restApiProvider) {
    return new RtcSyncSourceProvider_Factory(restApiProvider);
  }
}
