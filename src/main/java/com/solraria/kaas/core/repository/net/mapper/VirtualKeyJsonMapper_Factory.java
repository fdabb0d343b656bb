/*
 * The create method returns a single shared factory from a lazy holder class. Each get calls the
 * injectable constructor to build a new, stateless VirtualKeyJsonMapper.
 */
package com.solraria.kaas.core.repository.net.mapper;

import dagger.internal.Factory;

public final class VirtualKeyJsonMapper_Factory implements Factory<VirtualKeyJsonMapper> {
    public static VirtualKeyJsonMapper_Factory create() {
        return VirtualKeyJsonMapper_Factory.InstanceHolder.INSTANCE;
    }

    public VirtualKeyJsonMapper get() {
        return new VirtualKeyJsonMapper();
    }

    private static final class InstanceHolder {
        private static final VirtualKeyJsonMapper_Factory INSTANCE = new VirtualKeyJsonMapper_Factory();
    }
}
