package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.execution.ExecutionContext;
import com.solraria.kaas.library.execution.ExecutionScheduler;
import com.solraria.kaas.library.internal.VirtualKeyProvider;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;
import com.solraria.kaas.library.session.SessionController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReadRawVehicleDataFactory implements Factory {
  private Provider<ExecutionContext> contextProvider;

  /**
   * Both vehicle data providers have the same type and are told apart only by position, first then
   * second, in the constructor call.
   */
  private Provider<VehicleDataController> firstVehicleDataProvider;

  private Provider<KaasBleClient> bleClientProvider;

  private Provider<ExecutionScheduler> schedulerProvider;

  private Provider<SessionController> sessionProvider;

  private Provider<VirtualKeyProvider> virtualKeyProviderProvider;

  private Provider<VehicleDataController> secondVehicleDataProvider;

  public static ReadRawVehicleData newInstance(
      ExecutionScheduler scheduler,
      ExecutionContext context,
      SessionController session,
      KaasBleClient bleClient,
      VirtualKeyProvider virtualKeyProvider,
      VehicleDataController firstVehicleDataController,
      VehicleDataController secondVehicleDataController) {
    return new ReadRawVehicleData(scheduler, context, session, bleClient, virtualKeyProvider,
        firstVehicleDataController, secondVehicleDataController);
  }

  @Override
  public final Object get() {
    // The first and second controllers go to the constructor in this order; swapping the providers
    // swaps the controllers without a compile error.
    return
        new ReadRawVehicleData(
            schedulerProvider.get(),
            contextProvider.get(),
            sessionProvider.get(),
            bleClientProvider.get(),
            virtualKeyProviderProvider.get(),
            firstVehicleDataProvider.get(),
            secondVehicleDataProvider.get());
  }
}
