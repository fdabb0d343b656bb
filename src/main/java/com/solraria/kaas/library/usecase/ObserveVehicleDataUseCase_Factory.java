/*
 * Creates ObserveVehicleDataUseCase instances for Dagger from seven providers. The constructor
 * only stores the providers. get() asks every provider for a value on each call and passes the
 * values in constructor order. newInstance builds the same object from values the caller has
 * already resolved. Nothing is cached here, so each get() yields a new use case, and any sharing
 * of dependencies depends on how the providers themselves are scoped.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.interactor.ObserveVehicleDataUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ObserveVehicleDataUseCase_Factory implements Factory<ObserveVehicleDataUseCase> {
  private Provider<com.solraria.kaas.library.executor.ThreadExecutor> threadExecutorProvider;

  private Provider<com.solraria.kaas.library.executor.PostExecutionThread> postExecutionThreadProvider;

  private Provider<com.solraria.kaas.library.preferences.KaasPreferences> sessionStateProvider;

  private Provider<KaasBleClient> bleClientProvider;

  private Provider<com.solraria.kaas.library.internal.SelectedVirtualKeyProvider> virtualKeyStoreProvider;

  /**
   * This and the next field have the same SynthesisService type, so the compiler cannot catch a
   * swap; this one must stay bound to the sixth constructor argument.
   */
  private Provider<com.solraria.kaas.library.internal.synthesis.SynthesisService> rabbitControllerProvider;

  /**
   * Feeds the seventh constructor argument; keep it after rabbitControllerProvider everywhere it
   * is passed along.
   */
  private Provider<com.solraria.kaas.library.internal.synthesis.SynthesisService> mouseControllerProvider;

  public ObserveVehicleDataUseCase_Factory(Provider<com.solraria.kaas.library.executor.ThreadExecutor> threadExecutorProvider, Provider<com.solraria.kaas.library.executor.PostExecutionThread> postExecutionThreadProvider, Provider<com.solraria.kaas.library.preferences.KaasPreferences> sessionStateProvider, Provider<KaasBleClient> bleClientProvider, Provider<com.solraria.kaas.library.internal.SelectedVirtualKeyProvider> virtualKeyStoreProvider, Provider<com.solraria.kaas.library.internal.synthesis.SynthesisService> rabbitControllerProvider, Provider<com.solraria.kaas.library.internal.synthesis.SynthesisService> mouseControllerProvider) {
    this.threadExecutorProvider = threadExecutorProvider;
    this.postExecutionThreadProvider = postExecutionThreadProvider;
    this.sessionStateProvider = sessionStateProvider;
    this.bleClientProvider = bleClientProvider;
    this.virtualKeyStoreProvider = virtualKeyStoreProvider;
    this.rabbitControllerProvider = rabbitControllerProvider;
    this.mouseControllerProvider = mouseControllerProvider;
  }

  /**
   * Skips the providers entirely, so the caller owns resolving each dependency; the argument order
   * must match the use case constructor exactly.
   */
  public static ObserveVehicleDataUseCase newInstance(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor, com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread, com.solraria.kaas.library.preferences.KaasPreferences sessionState, KaasBleClient bleClient, com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeyStore, com.solraria.kaas.library.internal.synthesis.SynthesisService rabbitController, com.solraria.kaas.library.internal.synthesis.SynthesisService mouseController) {
    return new ObserveVehicleDataUseCase(threadExecutor, postExecutionThread, sessionState, bleClient, virtualKeyStore, rabbitController, mouseController);
  }

  @Override
  public final ObserveVehicleDataUseCase get() {
    // Each provider is queried again on every call, so repeated get() calls return distinct use
    // cases.
    return new ObserveVehicleDataUseCase(threadExecutorProvider.get(), postExecutionThreadProvider.get(), sessionStateProvider.get(), bleClientProvider.get(), virtualKeyStoreProvider.get(), rabbitControllerProvider.get(), mouseControllerProvider.get());
  }
}
