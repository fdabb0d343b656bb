/*
 * Creates DiscoverVehicleData for dependency injection. Each get call resolves seven providers and
 * passes the values to the use case constructor. newInstance takes the same values directly. The
 * use case constructor tells its two SynthesisService arguments apart by name qualifier, but this
 * factory holds them as plain providers of one type.
 */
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
  private Provider<PostExecutionThread> postExecutionThreadProvider;

  /**
   * Both vehicle data providers have the same type and are told apart only by position, rabbit then
   * mouse, in the constructor call.
   */
  private Provider<SynthesisService> rabbitVehicleDataControllerProvider;

  private Provider<KaasBleClient> bleClientProvider;

  private Provider<ThreadExecutor> threadExecutorProvider;

  private Provider<KaasPreferences> sessionProvider;

  private Provider<SelectedVirtualKeyProvider> virtualKeyProviderProvider;

  private Provider<SynthesisService> mouseVehicleDataControllerProvider;

  /**
   * This only stores the providers; none is resolved until get. The rabbit provider comes just
   * before the mouse provider, which is the last parameter, matching the use case constructor.
   */
  public DiscoverVehicleData_Factory(
      Provider<ThreadExecutor> threadExecutorProvider,
      Provider<PostExecutionThread> postExecutionThreadProvider,
      Provider<KaasPreferences> sessionProvider,
      Provider<KaasBleClient> bleClientProvider,
      Provider<SelectedVirtualKeyProvider> virtualKeyProviderProvider,
      Provider<SynthesisService> rabbitVehicleDataControllerProvider,
      Provider<SynthesisService> mouseVehicleDataControllerProvider) {
    this.threadExecutorProvider = threadExecutorProvider;
    this.postExecutionThreadProvider = postExecutionThreadProvider;
    this.sessionProvider = sessionProvider;
    this.bleClientProvider = bleClientProvider;
    this.virtualKeyProviderProvider = virtualKeyProviderProvider;
    this.rabbitVehicleDataControllerProvider = rabbitVehicleDataControllerProvider;
    this.mouseVehicleDataControllerProvider = mouseVehicleDataControllerProvider;
  }

  /**
   * The first SynthesisService argument fills the rabbit slot. DiscoverVehicleData tests that slot
   * first for every key, so it wins whenever both services fit.
   */
  public static DiscoverVehicleData newInstance(
      ThreadExecutor threadExecutor,
      PostExecutionThread postExecutionThread,
      KaasPreferences session,
      KaasBleClient bleClient,
      SelectedVirtualKeyProvider virtualKeyProvider,
      SynthesisService rabbitVehicleDataController,
      SynthesisService mouseVehicleDataController) {
    return new DiscoverVehicleData(threadExecutor, postExecutionThread, session, bleClient, virtualKeyProvider,
        rabbitVehicleDataController, mouseVehicleDataController);
  }

  @Override
  public final Object get() {
    // The rabbit and mouse controllers go to the constructor in this order; swapping the providers
    // swaps the controllers without a compile error.
    return
        new DiscoverVehicleData(
            threadExecutorProvider.get(),
            postExecutionThreadProvider.get(),
            sessionProvider.get(),
            bleClientProvider.get(),
            virtualKeyProviderProvider.get(),
            rabbitVehicleDataControllerProvider.get(),
            mouseVehicleDataControllerProvider.get());
  }
}
