/*
 * Returns the PushController given to ApplicationModule's constructor through Dagger's Factory
 * interface.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.push.PushController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvidePushControllerFactory implements Factory<PushController> {
  private final ApplicationModule module;

  private ProvidePushControllerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public PushController get() {
    // A module built with a null controller fails here with a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(
        module.providePushController(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvidePushControllerFactory create(ApplicationModule module) {
    return new ProvidePushControllerFactory(module);
  }
}
