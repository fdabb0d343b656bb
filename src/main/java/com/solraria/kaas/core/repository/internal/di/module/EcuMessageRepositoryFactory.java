/*
 * Supplies EcuMessageRepository. On each get() it obtains an EcuMessageDataRepository from its
 * provider and returns it through RepositoryModule.provideEcuMessageRepository as the interface
 * type.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EcuMessageRepositoryFactory implements Factory<EcuMessageRepository> {
  private final RepositoryModule module;

  private final Provider<EcuMessageDataRepository> repositoryProvider;

  private EcuMessageRepositoryFactory(RepositoryModule module,
      Provider<EcuMessageDataRepository> provider) {
    this.module = module;
    this.repositoryProvider = provider;
  }

  @Override
  public EcuMessageRepository get() {
    // No instance is kept between calls, so repeated get() calls return whatever the provider
    // yields each time. A null return throws NullPointerException.
    return Preconditions.checkNotNull(module.provideEcuMessageRepository(repositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EcuMessageRepositoryFactory create(RepositoryModule module,
      Provider<EcuMessageDataRepository> provider) {
    return new EcuMessageRepositoryFactory(module, provider);
  }
}
