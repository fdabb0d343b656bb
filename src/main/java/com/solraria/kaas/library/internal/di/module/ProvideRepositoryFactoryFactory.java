/*
 * Returns the initialised repository factory for Dagger. get fetches a config from its Provider
 * and passes it to ApplicationModule.provideRepositoryFactory, which calls init on the shared
 * INSTANCE before returning it.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideRepositoryFactoryFactory implements Factory<RepositoryFactory> {
  private final ApplicationModule module;

  private final Provider<RepositoryFactory.Config> configProvider;

  private ProvideRepositoryFactoryFactory(
      ApplicationModule module, Provider<RepositoryFactory.Config> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public RepositoryFactory get() {
    // This class caches nothing, so each get call runs that init again with a newly obtained
    // config.
    return Preconditions.checkNotNull(
        module.provideRepositoryFactory(configProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideRepositoryFactoryFactory create(
      ApplicationModule module, Provider<RepositoryFactory.Config> configProvider) {
    return new ProvideRepositoryFactoryFactory(module, configProvider);
  }
}
