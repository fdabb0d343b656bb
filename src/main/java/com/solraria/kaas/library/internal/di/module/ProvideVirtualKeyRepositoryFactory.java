/*
 * Supplies the VirtualKeyRepository used for key lookups. Each get resolves the RepositoryFactory
 * from its Provider and passes it to ApplicationModule.provideVirtualKeyRepository.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.VirtualKeyRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideVirtualKeyRepositoryFactory
    implements Factory<VirtualKeyRepository> {
  private final ApplicationModule module;

  /**
   * Stored as a Provider, so the repository factory is obtained only at get time, not when this
   * object is built.
   */
  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private ProvideVirtualKeyRepositoryFactory(
      ApplicationModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public VirtualKeyRepository get() {
    // A null repository is rejected here as a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideVirtualKeyRepository(repositoryFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideVirtualKeyRepositoryFactory create(
      ApplicationModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new ProvideVirtualKeyRepositoryFactory(module, repositoryFactoryProvider);
  }
}
