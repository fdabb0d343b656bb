/*
 * Supplies EcuCommandRepository by taking an EcuCommandDataRepository from its provider and
 * handing it to RepositoryModule.provideEcuCommandRepository, which returns the same object typed
 * as the interface.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EcuCommandRepositoryFactory implements Factory<EcuCommandRepository> {
  private final RepositoryModule module;

  private final Provider<EcuCommandDataRepository> repositoryProvider;

  private EcuCommandRepositoryFactory(RepositoryModule module,
      Provider<EcuCommandDataRepository> provider) {
    this.module = module;
    this.repositoryProvider = provider;
  }

  @Override
  public EcuCommandRepository get() {
    // The provider is consulted on every call and nothing is stored, so the result's lifetime
    // follows the provider. A null result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideEcuCommandRepository(repositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EcuCommandRepositoryFactory create(RepositoryModule module,
      Provider<EcuCommandDataRepository> provider) {
    return new EcuCommandRepositoryFactory(module, provider);
  }
}
