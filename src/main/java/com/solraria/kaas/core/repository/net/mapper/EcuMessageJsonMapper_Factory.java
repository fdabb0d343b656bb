/*
 * The create method returns one shared factory instance, held in a lazily initialized holder
 * class. Each get builds a new EcuMessageJsonMapper with no arguments.
 */
package com.solraria.kaas.core.repository.net.mapper;

import dagger.internal.Factory;

public final class EcuMessageJsonMapper_Factory implements Factory<EcuMessageJsonMapper> {
    public static EcuMessageJsonMapper_Factory create() {
        return EcuMessageJsonMapper_Factory.InstanceHolder.INSTANCE;
    }

    public EcuMessageJsonMapper get() {
        return new EcuMessageJsonMapper();
    }

    private static final class InstanceHolder {
        private static final EcuMessageJsonMapper_Factory INSTANCE = new EcuMessageJsonMapper_Factory();
    }
}
