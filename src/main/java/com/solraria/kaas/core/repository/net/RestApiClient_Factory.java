package com.solraria.kaas.core.repository.net;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageJsonMapper;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyJsonMapper;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper;

import dagger.internal.Factory;

import java.util.List;

import javax.inject.Provider;

/**
 * Providers are resolved only inside get(), so every call pulls current values and builds a new
 * RestApiImpl.
 */
public final class RestApiImpl_Factory implements Factory<RestApiClient> {
  private final Provider<VirtualKeyJsonMapper> deviceIdStoreProvider;

  private final Provider<EcuMessageJsonMapper> commandStoreProvider;

  private final Provider<RtcSyncMapper> messageStoreProvider;

  /**
   * Boxed Long and Integer are unboxed in get(); a provider returning null makes that call throw
   * NullPointerException.
   */
  private final Provider<Long> longProvider;

  private final Provider<Integer> intProvider;

  private final Provider<List<Throwable>> errorsProvider;

  private final Provider<HttpLogLevel> logLevelProvider;

  private final Provider<CertificatePinner> pinnerProvider;

  private RestApiImpl_Factory(Provider<VirtualKeyJsonMapper> deviceIdStoreProvider,
      Provider<EcuMessageJsonMapper> commandStoreProvider,
      Provider<RtcSyncMapper> messageStoreProvider, Provider<Long> longProvider,
      Provider<Integer> intProvider, Provider<List<Throwable>> errorsProvider,
      Provider<HttpLogLevel> logLevelProvider, Provider<CertificatePinner> pinnerProvider) {
    this.deviceIdStoreProvider = deviceIdStoreProvider;
    this.commandStoreProvider = commandStoreProvider;
    this.messageStoreProvider = messageStoreProvider;
    this.longProvider = longProvider;
    this.intProvider = intProvider;
    this.errorsProvider = errorsProvider;
    this.logLevelProvider = logLevelProvider;
    this.pinnerProvider = pinnerProvider;
  }

  @Override
  public RestApiClient get() {
    // Argument order must match the RestApiImpl constructor exactly, since the long and int values
    // and the three stores are only told apart by position.
    return new RestApiClient(deviceIdStoreProvider.get(), commandStoreProvider.get(), messageStoreProvider.get(), longProvider.get().longValue(), intProvider.get().intValue(), errorsProvider.get(), logLevelProvider.get(), pinnerProvider.get());
  }

  /**
   * Takes the same eight providers in the same order as the private constructor; reordering either
   * side silently swaps same-typed arguments.
   */
  public static RestApiImpl_Factory create(
      Provider<VirtualKeyJsonMapper> deviceIdStoreProvider,
      Provider<EcuMessageJsonMapper> commandStoreProvider,
      Provider<RtcSyncMapper> messageStoreProvider, Provider<Long> longProvider,
      Provider<Integer> intProvider, Provider<List<Throwable>> errorsProvider,
      Provider<HttpLogLevel> logLevelProvider, Provider<CertificatePinner> pinnerProvider) {
    return new RestApiImpl_Factory(deviceIdStoreProvider, commandStoreProvider, messageStoreProvider, longProvider, intProvider, errorsProvider, logLevelProvider, pinnerProvider);
  }
}
