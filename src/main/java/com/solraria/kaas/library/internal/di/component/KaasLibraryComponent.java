package com.solraria.kaas.library.internal.di.component;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.internal.di.module.KaasModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Singleton scope: DoubleCheck-wrapped bindings live for as long as one component instance does.
 */
@Component(modules={KaasModule.class})
@Singleton
public abstract interface KaasComponent
{
  public abstract KaasBleClient bleClient();
  
  public abstract RestApi restApi();
  
  // Sets every interactor field of the given KAAS object. See DaggerKaasComponent.inject for the
  // sharing rules.
  public abstract void inject(KAAS kaas);
  
  public abstract boolean hasSession();
}
