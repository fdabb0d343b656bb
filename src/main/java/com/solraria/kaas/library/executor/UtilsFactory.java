/*
 * Supplies Utils to dagger through one shared factory instance, and get() creates a new Utils on
 * every call.
 */
package com.solraria.kaas.library.executor;

import com.solraria.kaas.library.Utils;

import dagger.internal.Factory;

public final class  UtilsFactory implements Factory<Utils> {
    private static final UtilsFactory INSTANCE = new UtilsFactory();

    @Override
    public Utils get() {
        return new Utils();
    }

    public static UtilsFactory create() { return INSTANCE; }
}
