/*
 * Produces an EcuCommandRepository on demand. It resolves the RepositoryFactory through its
 * Provider and then asks ApplicationModule.provideEcuCommandRepository for the repository.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideEcuCommandRepositoryFactory
    implements Factory<EcuCommandRepository> {
  private final ApplicationModule module;

  /**
   * Lookup is deferred to get, so creating this object does not yet build or init the repository
   * factory.
   */
  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private ProvideEcuCommandRepositoryFactory(
      ApplicationModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public EcuCommandRepository get() {
    // A null from the module fails here as a NullPointerException rather than reaching the
    // injection site.
    return Preconditions.checkNotNull(
        module.provideEcuCommandRepository(repositoryFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideEcuCommandRepositoryFactory create(
      ApplicationModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new ProvideEcuCommandRepositoryFactory(module, repositoryFactoryProvider);
  }
}
