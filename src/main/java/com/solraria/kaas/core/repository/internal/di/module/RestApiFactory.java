/*
 * Resolves a RestApiClient from its provider on each get() and passes it through
 * RepositoryModule.provideRestApi, which returns the same client typed as RestApi. Nothing is
 * cached between calls.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Exposes RestApiClient as the RestApi interface.
 */
public final class RestApiFactory implements Factory<RestApi> {
  private final RepositoryModule module;

  private final Provider<com.solraria.kaas.core.repository.net.RestApiClient> provider;

  private RestApiFactory(RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.net.RestApiClient> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public RestApi get() {
    // A null client coming back from the module throws NullPointerException carrying this message
    // instead of reaching callers.
    return Preconditions.checkNotNull(module.provideRestApi(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RestApiFactory create(RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.net.RestApiClient> provider) {
    return new RestApiFactory(module, provider);
  }
}
