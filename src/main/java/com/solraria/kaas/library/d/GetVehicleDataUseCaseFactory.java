package com.solraria.kaas.library.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.common.Repository;
import com.solraria.kaas.library.common.StateStore;
import com.solraria.kaas.library.internal.VirtualKeyProvider;
import com.solraria.kaas.library.internal.controller.VehicleDataController;
import com.solraria.kaas.library.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory. Each call to get() asks every provider again, so a new use case is built each
 * time.
 */
public final class GetVehicleDataUseCaseFactory implements Factory<GetVehicleDataUseCase> {
  private Provider<VirtualKeyProvider> virtualKeySource;

  private Provider<KaasBleClient> bleClient;

  private Provider<Repository> repository;

  private Provider<StateStore> state;

  private Provider<SessionManager> sessionManager;

  /**
   * These two Provider fields have the same type, so the constructor argument order alone decides
   * which one is the rabbit controller and which the mouse controller.
   */
  private Provider<VehicleDataController> rabbitController;

  private Provider<VehicleDataController> mouseController;

  public GetVehicleDataUseCaseFactory(
      Provider<Repository> repository,
      Provider<StateStore> state,
      Provider<SessionManager> sessionManager,
      Provider<KaasBleClient> bleClient,
      Provider<VirtualKeyProvider> virtualKeySource,
      Provider<VehicleDataController> rabbitController,
      Provider<VehicleDataController> mouseController) {
    this.repository = repository;
    this.state = state;
    this.sessionManager = sessionManager;
    this.bleClient = bleClient;
    this.virtualKeySource = virtualKeySource;
    this.rabbitController = rabbitController;
    this.mouseController = mouseController;
  }

  @Override
  public GetVehicleDataUseCase get() {
    return new GetVehicleDataUseCase(
        repository.get(),
        state.get(),
        sessionManager.get(),
        bleClient.get(),
        virtualKeySource.get(),
        rabbitController.get(),
        mouseController.get());
  }

  /**
   * Builds the use case directly from ready instances, without providers. The argument order must
   * match the constructor.
   */
  public static GetVehicleDataUseCase newInstance(
      Repository repository,
      StateStore state,
      SessionManager sessionManager,
      KaasBleClient bleClient,
      VirtualKeyProvider virtualKeySource,
      VehicleDataController rabbitController,
      VehicleDataController mouseController) {
    return new GetVehicleDataUseCase(
        repository, state, sessionManager, bleClient, virtualKeySource, rabbitController, mouseController);
  }
}
