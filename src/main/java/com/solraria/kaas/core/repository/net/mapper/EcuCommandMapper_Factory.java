package com.solraria.kaas.core.repository.net.mapper;

import dagger.internal.Factory;

/**
 * Dagger factory for a mapper with no dependencies, so one shared factory instance is enough.
 */
public final class EcuCommandMapper_Factory implements Factory<EcuCommandMapper> {
    /**
     * Returns the same lazily built holder instance on every call; get still builds a new mapper
     * each time.
     */
    public static EcuCommandMapper_Factory create() {
        return EcuCommandMapper_Factory.InstanceHolder.INSTANCE;
    }

    public EcuCommandMapper get() {
        return new EcuCommandMapper();
    }

    private static final class InstanceHolder {
        private static final EcuCommandMapper_Factory INSTANCE = new EcuCommandMapper_Factory();
    }
}
