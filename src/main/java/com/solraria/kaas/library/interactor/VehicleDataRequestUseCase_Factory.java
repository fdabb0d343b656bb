package com.solraria.kaas.library.interactor;

import com.solraria.kaas.ble.KaasBleClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new VehicleDataRequestUseCase on every get(), reading each provider at call time; the
 * provider fields are never assigned here, so get() needs them set before use.
 */
public final class VehicleDataRequestUseCase_Factory implements Factory<VehicleDataRequestUseCase> {
    private Provider<KaasBleClient> client;
    private Provider<com.solraria.kaas.library.internal.VirtualKeyStore> virtualKeyStore;
    private Provider<com.solraria.kaas.library.internal.controller.VehicleDataController> rabbitController;
    private Provider<com.solraria.kaas.library.executor.ThreadExecutor> threadExecutor;
    private Provider<com.solraria.kaas.library.executor.PostExecutionThread> postExecutionThread;
    private Provider<com.solraria.kaas.library.internal.controller.VehicleDataController> mouseController;

    @Override
    public final VehicleDataRequestUseCase get() {
        // Argument order must match the constructor: executors first, then client, key store, and
        // the two controllers, which share one type.
        return new VehicleDataRequestUseCase(threadExecutor.get(), postExecutionThread.get(), client.get(), virtualKeyStore.get(), rabbitController.get(), mouseController.get());
    }

    /**
     * Same wiring as get() but with ready instances, so no providers are touched.
     */
    public static VehicleDataRequestUseCase newInstance(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor, com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread, KaasBleClient client, com.solraria.kaas.library.internal.VirtualKeyStore virtualKeyStore, com.solraria.kaas.library.internal.controller.VehicleDataController rabbitController, com.solraria.kaas.library.internal.controller.VehicleDataController mouseController) {
        return new VehicleDataRequestUseCase(threadExecutor, postExecutionThread,
                client, virtualKeyStore, rabbitController, mouseController);
    }

}
