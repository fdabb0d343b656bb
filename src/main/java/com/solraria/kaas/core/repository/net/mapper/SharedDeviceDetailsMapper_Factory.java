package com.solraria.kaas.core.repository.net.mapper;

import dagger.internal.Factory;

/**
 * Dagger factory for a mapper with no dependencies, served from one lazily created shared
 * instance; each get builds a new mapper.
 */
public final class SharedDeviceDetailsMapper_Factory implements Factory<SharedDeviceDetailsMapper> {
    public static SharedDeviceDetailsMapper_Factory create() {
        return SharedDeviceDetailsMapper_Factory.InstanceHolder.INSTANCE;
    }

    public SharedDeviceDetailsMapper get() {
        return new SharedDeviceDetailsMapper();
    }

    private static final class InstanceHolder {
        private static final SharedDeviceDetailsMapper_Factory INSTANCE = new SharedDeviceDetailsMapper_Factory();
    }
}
