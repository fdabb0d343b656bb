/*
 * Supplies the RestApi through Dagger's Factory interface. It resolves the RepositoryFactory from
 * its Provider and asks ApplicationModule.provideRestApi for the API object.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideRestApiFactory implements Factory<RestApi> {
  private final ApplicationModule module;

  /**
   * A Provider is stored so the repository factory, and its init, are reached only when get runs.
   */
  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private ProvideRestApiFactory(
      ApplicationModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public RestApi get() {
    // A null RestApi from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideRestApi(repositoryFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideRestApiFactory create(
      ApplicationModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new ProvideRestApiFactory(module, repositoryFactoryProvider);
  }
}
