/*
 * Builds RestApiClient instances from eight injected providers: three JSON mappers, a timeout in
 * milliseconds, a retry count, a list of throwables, an HTTP log level and a certificate pinner.
 * The constructor is private, so create() is the only way to obtain a factory. create() stores the
 * providers unchanged, and get() later combines their values into a client. The factory itself
 * keeps no other state.
 */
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
 * RestApiClient.
 */
public final class RestApiClient_Factory implements Factory<RestApiClient> {
  private final Provider<VirtualKeyJsonMapper> virtualKeyMapperProvider;

  private final Provider<EcuMessageJsonMapper> ecuMessageMapperProvider;

  private final Provider<RtcSyncMapper> rtcSyncMapperProvider;

  /**
   * get() unboxes this Long with longValue(), so a provider that yields null ends in a
   * NullPointerException before any client is built.
   */
  private final Provider<Long> timeoutMillisProvider;

  /**
   * Unboxed with intValue() in get(), so a null value fails the same way as the timeout.
   */
  private final Provider<Integer> retryCountProvider;

  /**
   * The list is handed to the client exactly as this provider returns it on each get() call.
   */
  private final Provider<List<Throwable>> errorsProvider;

  private final Provider<HttpLogLevel> logLevelProvider;

  private final Provider<CertificatePinner> pinnerProvider;

  /**
   * Private so instances only come through create(), which keeps the parameter order in one place.
   */
  private RestApiClient_Factory(Provider<VirtualKeyJsonMapper> virtualKeyMapperProvider,
      Provider<EcuMessageJsonMapper> ecuMessageMapperProvider,
      Provider<RtcSyncMapper> rtcSyncMapperProvider, Provider<Long> timeoutMillisProvider,
      Provider<Integer> retryCountProvider, Provider<List<Throwable>> errorsProvider,
      Provider<HttpLogLevel> logLevelProvider, Provider<CertificatePinner> pinnerProvider) {
    this.virtualKeyMapperProvider = virtualKeyMapperProvider;
    this.ecuMessageMapperProvider = ecuMessageMapperProvider;
    this.rtcSyncMapperProvider = rtcSyncMapperProvider;
    this.timeoutMillisProvider = timeoutMillisProvider;
    this.retryCountProvider = retryCountProvider;
    this.errorsProvider = errorsProvider;
    this.logLevelProvider = logLevelProvider;
    this.pinnerProvider = pinnerProvider;
  }

  @Override
  public RestApiClient get() {
    // Argument order must match the RestApiClient constructor exactly, since the long and int values
    // and the three mappers are only told apart by position.
    return new RestApiClient(virtualKeyMapperProvider.get(), ecuMessageMapperProvider.get(), rtcSyncMapperProvider.get(), timeoutMillisProvider.get().longValue(), retryCountProvider.get().intValue(), errorsProvider.get(), logLevelProvider.get(), pinnerProvider.get());
  }

  /**
   * No provider is checked for null here, so a null provider fails only later, when get() calls
   * it.
   */
  public static RestApiClient_Factory create(
      Provider<VirtualKeyJsonMapper> virtualKeyMapperProvider,
      Provider<EcuMessageJsonMapper> ecuMessageMapperProvider,
      Provider<RtcSyncMapper> rtcSyncMapperProvider, Provider<Long> timeoutMillisProvider,
      Provider<Integer> retryCountProvider, Provider<List<Throwable>> errorsProvider,
      Provider<HttpLogLevel> logLevelProvider, Provider<CertificatePinner> pinnerProvider) {
    return new RestApiClient_Factory(virtualKeyMapperProvider, ecuMessageMapperProvider, rtcSyncMapperProvider, timeoutMillisProvider, retryCountProvider, errorsProvider, logLevelProvider, pinnerProvider);
  }
}
