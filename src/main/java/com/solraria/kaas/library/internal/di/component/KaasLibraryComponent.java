package com.solraria.kaas.library.internal.di.component;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.internal.di.module.ApplicationModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Singleton scope: DoubleCheck-wrapped bindings live for as long as one component instance does.
 */
@Component(modules={ApplicationModule.class})
@Singleton
public abstract interface KaasLibraryComponent
{
  // Each call hands out the client bound in ApplicationModule; whether repeated calls share one
  // instance depends on that binding's scope.
  public abstract KaasBleClient kaasBleClient();
  
  public abstract RestApi restClient();
  
  // Sets every use case field of the given KAAS object. See DaggerKaasLibraryComponent.inject for the
  // sharing rules.
  public abstract void inject(KAAS kaas);
  
  // The flag comes from ApplicationModule.provideUserAuthenticationEnabled.
  public abstract boolean isUserAuthenticationEnabled();
}
