/*
 * Supplies RtcSyncRepository. Each get() fetches an RtcSyncDataRepository from the stored provider
 * and returns it through RepositoryModule.provideRtcSyncRepository, typed as the interface.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RtcSyncRepositoryFactory implements Factory<RtcSyncRepository> {
  private final RepositoryModule module;

  private final Provider<RtcSyncDataRepository> rtcSyncRepositoryProvider;

  private RtcSyncRepositoryFactory(RepositoryModule module,
      Provider<RtcSyncDataRepository> provider) {
    this.module = module;
    this.rtcSyncRepositoryProvider = provider;
  }

  @Override
  public RtcSyncRepository get() {
    // The provider runs on every call and this factory stores nothing, so instance sharing is
    // decided upstream. A null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideRtcSyncRepository(rtcSyncRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RtcSyncRepositoryFactory create(RepositoryModule module,
      Provider<RtcSyncDataRepository> provider) {
    return new RtcSyncRepositoryFactory(module, provider);
  }
}
