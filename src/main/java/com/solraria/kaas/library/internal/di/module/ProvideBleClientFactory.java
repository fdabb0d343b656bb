/*
 * Adapts ApplicationModule.provideBleClient to Dagger's Factory interface. Each get call asks the
 * module for a KaasBleClient and rejects null with a NullPointerException.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.ble.KaasBleClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideBleClientFactory implements Factory<KaasBleClient> {
  private final ApplicationModule module;

  private ProvideBleClientFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public KaasBleClient get() {
    return Preconditions.checkNotNull(
        module.provideBleClient(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The only way to build one, since the constructor is private.
   */
  public static ProvideBleClientFactory create(ApplicationModule module) {
    return new ProvideBleClientFactory(module);
  }
}
