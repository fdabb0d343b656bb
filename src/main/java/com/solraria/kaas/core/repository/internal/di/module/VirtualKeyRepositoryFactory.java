/*
 * Supplies VirtualKeyRepository. It takes a VirtualKeyDataRepository from its provider and lets
 * RepositoryModule.provideVirtualKeyRepository return it typed as the interface.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VirtualKeyRepositoryFactory implements Factory<VirtualKeyRepository> {
  private final RepositoryModule module;

  private final Provider<VirtualKeyDataRepository> repositoryProvider;

  private VirtualKeyRepositoryFactory(RepositoryModule module,
      Provider<VirtualKeyDataRepository> provider) {
    this.module = module;
    this.repositoryProvider = provider;
  }

  @Override
  public VirtualKeyRepository get() {
    // The provider is consulted anew for every get(), so this factory never holds an instance
    // itself. A null from the module throws NullPointerException.
    return Preconditions.checkNotNull(module.provideVirtualKeyRepository(repositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static VirtualKeyRepositoryFactory create(RepositoryModule module,
      Provider<VirtualKeyDataRepository> provider) {
    return new VirtualKeyRepositoryFactory(module, provider);
  }
}
