/*
 * Feeds the Rabbit-named SynthesisService binding. get takes a VehicleDataSynthesisService from
 * its Provider and passes it to ApplicationModule.provideRabbitVehicleDataController.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The class carries no qualifier itself; the name is on the module method it calls.
 */
public final class ProvideRabbitVehicleDataControllerFactory implements Factory<SynthesisService> {
  private final ApplicationModule module;

  private final Provider<VehicleDataSynthesisService> controllerProvider;

  private ProvideRabbitVehicleDataControllerFactory(
      ApplicationModule module, Provider<VehicleDataSynthesisService> controllerProvider) {
    this.module = module;
    this.controllerProvider = controllerProvider;
  }

  @Override
  public SynthesisService get() {
    // Each get repeats the provider and module calls, since no result is stored here. A null
    // result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideRabbitVehicleDataController(controllerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideRabbitVehicleDataControllerFactory create(
      ApplicationModule module, Provider<VehicleDataSynthesisService> controllerProvider) {
    return new ProvideRabbitVehicleDataControllerFactory(module, controllerProvider);
  }
}
