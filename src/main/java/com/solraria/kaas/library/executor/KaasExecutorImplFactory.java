/*
 * Supplies KaasExecutorImpl objects to dagger through one shared factory, but get() builds a new
 * executor on each call.
 */
package com.solraria.kaas.library.executor;

import dagger.internal.Factory;

public final class  KaasExecutorImplFactory implements Factory<KaasExecutorImpl> {
    private static final KaasExecutorImplFactory INSTANCE = new KaasExecutorImplFactory();

    @Override
    public KaasExecutorImpl get() {
        return new KaasExecutorImpl();
    }

    public static KaasExecutorImplFactory create() { return INSTANCE; }
}
