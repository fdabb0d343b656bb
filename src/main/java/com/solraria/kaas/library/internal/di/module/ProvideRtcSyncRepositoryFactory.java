/*
 * Supplies the RtcSyncRepository to Dagger. On each get the RepositoryFactory comes from the held
 * Provider and is passed to ApplicationModule.provideRtcSyncRepository.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RtcSyncRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideRtcSyncRepositoryFactory
    implements Factory<RtcSyncRepository> {
  private final ApplicationModule module;

  /**
   * Deferring through a Provider means construction of this object touches no repository code.
   */
  private final Provider<RepositoryFactory> repositoryFactoryProvider;

  private ProvideRtcSyncRepositoryFactory(
      ApplicationModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    this.module = module;
    this.repositoryFactoryProvider = repositoryFactoryProvider;
  }

  @Override
  public RtcSyncRepository get() {
    // The returned repository must be non-null; otherwise checkNotNull throws NullPointerException
    // with this message.
    return Preconditions.checkNotNull(
        module.provideRtcSyncRepository(repositoryFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideRtcSyncRepositoryFactory create(
      ApplicationModule module, Provider<RepositoryFactory> repositoryFactoryProvider) {
    return new ProvideRtcSyncRepositoryFactory(module, repositoryFactoryProvider);
  }
}
