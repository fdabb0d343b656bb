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

  private Provider<com.solraria.kaas.library.internal.SelectedVirtualKeyProvider> sessionContextProvider;

  private Provider<com.solraria.kaas.library.internal.synthesis.SynthesisService> firstKeyStorageProvider;

  private Provider<com.solraria.kaas.library.internal.synthesis.SynthesisService> secondKeyStorageProvider;

  public ObserveVehicleDataUseCase_Factory(Provider<com.solraria.kaas.library.executor.ThreadExecutor> threadExecutorProvider, Provider<com.solraria.kaas.library.executor.PostExecutionThread> postExecutionThreadProvider, Provider<com.solraria.kaas.library.preferences.KaasPreferences> sessionStateProvider, Provider<KaasBleClient> bleClientProvider, Provider<com.solraria.kaas.library.internal.SelectedVirtualKeyProvider> sessionContextProvider, Provider<com.solraria.kaas.library.internal.synthesis.SynthesisService> firstKeyStorageProvider, Provider<com.solraria.kaas.library.internal.synthesis.SynthesisService> secondKeyStorageProvider) {
    this.threadExecutorProvider = threadExecutorProvider;
    this.postExecutionThreadProvider = postExecutionThreadProvider;
    this.sessionStateProvider = sessionStateProvider;
    this.bleClientProvider = bleClientProvider;
    this.sessionContextProvider = sessionContextProvider;
    this.firstKeyStorageProvider = firstKeyStorageProvider;
    this.secondKeyStorageProvider = secondKeyStorageProvider;
  }

  public static ObserveVehicleDataUseCase newInstance(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor, com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread, com.solraria.kaas.library.preferences.KaasPreferences sessionState, KaasBleClient bleClient, com.solraria.kaas.library.internal.SelectedVirtualKeyProvider sessionContext, com.solraria.kaas.library.internal.synthesis.SynthesisService firstKeyStorage, com.solraria.kaas.library.internal.synthesis.SynthesisService secondKeyStorage) {
    return new ObserveVehicleDataUseCase(threadExecutor, postExecutionThread, sessionState, bleClient, sessionContext, firstKeyStorage, secondKeyStorage);
  }

  @Override
  public final ObserveVehicleDataUseCase get() {
    return new ObserveVehicleDataUseCase(threadExecutorProvider.get(), postExecutionThreadProvider.get(), sessionStateProvider.get(), bleClientProvider.get(), sessionContextProvider.get(), firstKeyStorageProvider.get(), secondKeyStorageProvider.get());
  }
}
