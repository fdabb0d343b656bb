package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.preferences.KaasPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DiscoverVehicleData_Factory implements Factory {
  private Provider<PostExecutionThread> contextProvider;

  /**
   * Both vehicle data providers have the same type and are told apart only by position, first then
   * second, in the constructor call.
   */
  private Provider<SynthesisService> firstVehicleDataProvider;

  private Provider<KaasBleClient> bleClientProvider;

  private Provider<ThreadExecutor> schedulerProvider;

  private Provider<KaasPreferences> sessionProvider;

  private Provider<SelectedVirtualKeyProvider> virtualKeyProviderProvider;

  private Provider<SynthesisService> secondVehicleDataProvider;

  public DiscoverVehicleData_Factory(
      Provider<ThreadExecutor> schedulerProvider,
      Provider<PostExecutionThread> contextProvider,
      Provider<KaasPreferences> sessionProvider,
      Provider<KaasBleClient> bleClientProvider,
      Provider<SelectedVirtualKeyProvider> virtualKeyProviderProvider,
      Provider<SynthesisService> firstVehicleDataProvider,
      Provider<SynthesisService> secondVehicleDataProvider) {
    this.schedulerProvider = schedulerProvider;
    this.contextProvider = contextProvider;
    this.sessionProvider = sessionProvider;
    this.bleClientProvider = bleClientProvider;
    this.virtualKeyProviderProvider = virtualKeyProviderProvider;
    this.firstVehicleDataProvider = firstVehicleDataProvider;
    this.secondVehicleDataProvider = secondVehicleDataProvider;
  }

  public static DiscoverVehicleData newInstance(
      ThreadExecutor scheduler,
      PostExecutionThread context,
      KaasPreferences session,
      KaasBleClient bleClient,
      SelectedVirtualKeyProvider virtualKeyProvider,
      SynthesisService firstVehicleDataController,
      SynthesisService secondVehicleDataController) {
    return new DiscoverVehicleData(scheduler, context, session, bleClient, virtualKeyProvider,
        firstVehicleDataController, secondVehicleDataController);
  }

  @Override
  public final Object get() {
    // The first and second controllers go to the constructor in this order; swapping the providers
    // swaps the controllers without a compile error.
    return
        new DiscoverVehicleData(
            schedulerProvider.get(),
            contextProvider.get(),
            sessionProvider.get(),
            bleClientProvider.get(),
            virtualKeyProviderProvider.get(),
            firstVehicleDataProvider.get(),
            secondVehicleDataProvider.get());
  }
}
