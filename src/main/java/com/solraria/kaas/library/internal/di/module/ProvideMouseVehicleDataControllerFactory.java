/*
 * Feeds the Mouse-named SynthesisService binding. get takes a NotImplementedSynthesisService from
 * its Provider and passes it to ApplicationModule.provideMouseVehicleDataController.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.internal.synthesis.NotImplementedSynthesisService;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The class carries no qualifier itself; the name is on the module method it calls.
 */
public final class ProvideMouseVehicleDataControllerFactory implements Factory<SynthesisService> {
  private final ApplicationModule module;

  private final Provider<NotImplementedSynthesisService> controllerProvider;

  private ProvideMouseVehicleDataControllerFactory(
      ApplicationModule module, Provider<NotImplementedSynthesisService> controllerProvider) {
    this.module = module;
    this.controllerProvider = controllerProvider;
  }

  @Override
  public SynthesisService get() {
    // Each get repeats the provider and module calls, since no result is stored here. A null
    // result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideMouseVehicleDataController(controllerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideMouseVehicleDataControllerFactory create(
      ApplicationModule module, Provider<NotImplementedSynthesisService> controllerProvider) {
    return new ProvideMouseVehicleDataControllerFactory(module, controllerProvider);
  }
}
