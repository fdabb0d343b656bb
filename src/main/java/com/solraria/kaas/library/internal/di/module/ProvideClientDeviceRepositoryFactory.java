/*
 * Supplies a ClientDeviceRepository through Dagger's Factory interface. On each get it fetches the
 * RepositoryFactory from the held Provider and passes it to
 * ApplicationModule.provideClientDeviceRepository.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideClientDeviceRepositoryFactory
    implements Factory<ClientDeviceRepository> {
  private final ApplicationModule module;

  /**
   * Held as a Provider rather than an instance, so the factory is resolved at each get and not
   * when this object is created.
   */
  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private ProvideClientDeviceRepositoryFactory(
      ApplicationModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public ClientDeviceRepository get() {
    // A null repository from the module ends in a NullPointerException with this message instead
    // of being injected.
    return Preconditions.checkNotNull(
        module.provideClientDeviceRepository(repositoryFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideClientDeviceRepositoryFactory create(
      ApplicationModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new ProvideClientDeviceRepositoryFactory(module, repositoryFactoryProvider);
  }
}
