/*
 * Packs the raw settings into a new RepositoryModule, in the same order they arrive, and builds a
 * component from it through the Builder.
 */
package com.solraria.kaas.core.repository.internal.di.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule;

public final class DefaultRepositoryComponentFactory implements RepositoryComponentFactory {
  @Override
  public final RepositoryComponent create(
      Context applicationContext,
      HttpLogLevel logLevel,
      int attempts,
      Throwable[] retryExceptions,
      long timeoutMillis,
      CertificatePinner certificatePinner) {
    // Every call returns a new component holding its own providers. Objects cached by one
    // component are not shared with components from other calls.
    return new DaggerRepositoryComponent.Builder((byte) 0)
        .module(
            new RepositoryModule(
                applicationContext,
                logLevel,
                attempts,
                retryExceptions,
                timeoutMillis,
                certificatePinner))
        .build();
  }
}
