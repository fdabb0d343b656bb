/*
 * Dagger factory that returns one shared factory instance from create and builds a new
 * VehicleDataSynthesisService on each get call, as the service takes no dependencies.
 */
package com.solraria.kaas.library.internal.synthesis;

import dagger.internal.Factory;

public final class VehicleDataSynthesisServiceFactory implements Factory<VehicleDataSynthesisService> {

    private static final VehicleDataSynthesisServiceFactory INSTANCE = new VehicleDataSynthesisServiceFactory();

    public static VehicleDataSynthesisServiceFactory create() {
        return INSTANCE;
    }

    @Override
    public final VehicleDataSynthesisService get() {
        return new VehicleDataSynthesisService();
    }
}
