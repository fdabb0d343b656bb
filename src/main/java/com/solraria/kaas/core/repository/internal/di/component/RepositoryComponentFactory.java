package com.solraria.kaas.core.repository.internal.di.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;

/**
 * Lets callers swap how the component is built. Every setting needed by RepositoryModule is passed
 * in here.
 */
public interface RepositoryComponentFactory {
  /**
   * retryExceptions and attempts feed the REST client's retry behaviour; timeoutMillis is in
   * milliseconds.
   */
  RepositoryComponent create(
      Context applicationContext,
      HttpLogLevel logLevel,
      int attempts,
      Throwable[] retryExceptions,
      long timeoutMillis,
      CertificatePinner certificatePinner);
}
