/*
 * Keeps one process-wide RepositoryComponent in a static field. initialize builds it from the
 * caller's settings through DefaultRepositoryComponentFactory, and getComponent hands it out
 * afterwards. initialize must therefore run before anything relies on getComponent.
 */
package com.solraria.kaas.core.repository.internal.di;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.internal.di.component.DefaultRepositoryComponentFactory;
import com.solraria.kaas.core.repository.internal.di.component.RepositoryComponent;

public final class RepositoryComponentHolder {

    // Stays null until initialize is called.
    private static RepositoryComponent component;

    static {
        new DefaultRepositoryComponentFactory();
    }

    public static RepositoryComponent getComponent() {
        return component;
    }

    public static void initialize(Context context, HttpLogLevel logLevel, int retryCount, Throwable[] errors, long timeout, CertificatePinner certificatePinner) {
        // Each call builds a whole new component and overwrites the field, so code that fetched
        // the earlier component keeps using that old graph.
        component = new DefaultRepositoryComponentFactory()
                .create(
                        context,
                        logLevel,
                        retryCount,
                        errors,
                        timeout,
                        certificatePinner);
    }
}
