/*
 * Produces an EcuMessageRepository for Dagger. Each get resolves the RepositoryFactory through the
 * stored Provider and hands it to ApplicationModule.provideEcuMessageRepository.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideEcuMessageRepositoryFactory
    implements Factory<EcuMessageRepository> {
  private final ApplicationModule module;

  /**
   * Kept as a Provider, so the repository factory is only obtained when get runs.
   */
  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private ProvideEcuMessageRepositoryFactory(
      ApplicationModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public EcuMessageRepository get() {
    // The module's result is returned unchanged unless it is null, in which case a
    // NullPointerException with this message is thrown.
    return Preconditions.checkNotNull(
        module.provideEcuMessageRepository(repositoryFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideEcuMessageRepositoryFactory create(
      ApplicationModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new ProvideEcuMessageRepositoryFactory(module, repositoryFactoryProvider);
  }
}
