package com.solraria.kaas.core.repository.internal.di;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.internal.di.component.DefaultEcuCommandComponentFactory;
import com.solraria.kaas.core.repository.internal.di.component.EcuCommandComponent;

/**
 * Holds one process-wide RepositoryComponent; callers must run initialize before getComponent, and
 * a later initialize replaces the held component.
 */
public final class RepositoryComponentHolder {

    // Stays null until initialize is called.
    private static EcuCommandComponent component;

    static {
        new DefaultEcuCommandComponentFactory();
    }

    /**
     * Returns null if initialize has not been called yet.
     */
    public static EcuCommandComponent getComponent() {
        return component;
    }

    /**
     * Builds a new component each call, so scoped singletons such as the database are recreated
     * per call.
     */
    public static void initialize(Context context, HttpLogLevel logLevel, int retryCount, Throwable[] errors, long timeout, CertificatePinner certificatePinner) {
        component = new DefaultEcuCommandComponentFactory()
                .create(
                        context,
                        logLevel,
                        retryCount,
                        errors,
                        timeout,
                        certificatePinner);
    }
}
