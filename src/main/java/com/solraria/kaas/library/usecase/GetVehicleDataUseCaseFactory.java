/*
 * Dagger factory that builds GetVehicleDataUseCase from seven providers, one per constructor
 * argument. get() asks every provider for a value on each call and constructs a new use case,
 * while newInstance builds one from instances the caller already has.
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

public final class GetVehicleDataUseCaseFactory implements Factory<GetVehicleDataUseCase> {
  private Provider<SelectedVirtualKeyProvider> virtualKeySource;

  private Provider<KaasBleClient> bleClient;

  private Provider<ThreadExecutor> threadExecutor;

  private Provider<PostExecutionThread> postExecutionThread;

  private Provider<KaasPreferences> sessionManager;

  private Provider<SynthesisService> rabbitController;

  private Provider<SynthesisService> mouseController;

  /**
   * The two SynthesisService providers share a type, so only argument position tells them apart:
   * the sixth feeds rabbitController and the seventh mouseController, matching the use case
   * constructor.
   */
  public GetVehicleDataUseCaseFactory(
      Provider<ThreadExecutor> threadExecutor,
      Provider<PostExecutionThread> postExecutionThread,
      Provider<KaasPreferences> sessionManager,
      Provider<KaasBleClient> bleClient,
      Provider<SelectedVirtualKeyProvider> virtualKeySource,
      Provider<SynthesisService> rabbitController,
      Provider<SynthesisService> mouseController) {
    this.threadExecutor = threadExecutor;
    this.postExecutionThread = postExecutionThread;
    this.sessionManager = sessionManager;
    this.bleClient = bleClient;
    this.virtualKeySource = virtualKeySource;
    this.rabbitController = rabbitController;
    this.mouseController = mouseController;
  }

  @Override
  public GetVehicleDataUseCase get() {
    // No caching here: each call yields a new use case, and whether its dependencies are shared
    // depends on what each provider returns.
    return new GetVehicleDataUseCase(
        threadExecutor.get(),
        postExecutionThread.get(),
        sessionManager.get(),
        bleClient.get(),
        virtualKeySource.get(),
        rabbitController.get(),
        mouseController.get());
  }

  public static GetVehicleDataUseCase newInstance(
      ThreadExecutor threadExecutor,
      PostExecutionThread postExecutionThread,
      KaasPreferences sessionManager,
      KaasBleClient bleClient,
      SelectedVirtualKeyProvider virtualKeySource,
      SynthesisService rabbitController,
      SynthesisService mouseController) {
    // Same argument order as the constructor; swapping the two controllers would swap their order
    // in the list VehicleDataFunction searches.
    return new GetVehicleDataUseCase(
        threadExecutor, postExecutionThread, sessionManager, bleClient, virtualKeySource, rabbitController, mouseController);
  }
}
