package com.solraria.kaas.core.repository.internal.di.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;

/**
 * Lets callers swap how the component is built. Every setting needed by RepositoryModule is passed
 * in here.
 */
public interface EcuCommandComponentFactory {
  /**
   * retryExceptions and attempts feed the REST client's retry behaviour; timeoutSeconds is in
   * seconds.
   */
  EcuCommandComponent create(
      Context applicationContext,
      HttpLogLevel logLevel,
      int attempts,
      Throwable[] retryExceptions,
      long timeoutSeconds,
      CertificatePinner certificatePinner);
}
