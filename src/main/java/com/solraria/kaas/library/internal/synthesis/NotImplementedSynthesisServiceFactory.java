/*
 * Dagger factory that hands out one shared factory instance and builds a new
 * NotImplementedSynthesisService on each get call, since the service takes no dependencies.
 */
package com.solraria.kaas.library.internal.synthesis;

import dagger.internal.Factory;

public final class NotImplementedSynthesisServiceFactory implements Factory<NotImplementedSynthesisService> {

    private static final NotImplementedSynthesisServiceFactory INSTANCE = new NotImplementedSynthesisServiceFactory();

    public static NotImplementedSynthesisServiceFactory create() {
        return INSTANCE;
    }

    @Override
    public final NotImplementedSynthesisService get() {
        return new NotImplementedSynthesisService();
    }
}
