/*
 * Supplies ReadVehicleData instances from six providers. get() builds one with a value taken fresh
 * from each provider, while the static newInstance builds one from values already resolved. The
 * constructor receives the providers in one order and stores them in fields declared in another,
 * but both creation paths pass the same argument order: thread executor, post-execution thread,
 * client, virtual key store, rabbit controller, then mouse controller.
 */
package com.solraria.kaas.library.interactor;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.usecase.ReadVehicleData;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new ReadVehicleData on every get(), reading each provider at call time.
 */
public final class ReadVehicleData_Factory implements Factory<ReadVehicleData> {
    /**
     * The fields are not final but are assigned only in the constructor; their declaration order
     * has no bearing on the argument order used in get().
     */
    private Provider<KaasBleClient> client;
    private Provider<com.solraria.kaas.library.internal.SelectedVirtualKeyProvider> virtualKeyStore;
    private Provider<com.solraria.kaas.library.internal.synthesis.SynthesisService> rabbitController;
    private Provider<com.solraria.kaas.library.executor.ThreadExecutor> threadExecutor;
    private Provider<com.solraria.kaas.library.executor.PostExecutionThread> postExecutionThread;
    private Provider<com.solraria.kaas.library.internal.synthesis.SynthesisService> mouseController;

    /**
     * The providers are stored without being called, so nothing is resolved before get().
     * rabbitController and mouseController have the same type, so swapping them at a call site
     * still compiles but hands each service to the other's slot.
     */
    public ReadVehicleData_Factory(Provider<com.solraria.kaas.library.executor.ThreadExecutor> threadExecutor, Provider<com.solraria.kaas.library.executor.PostExecutionThread> postExecutionThread, Provider<KaasBleClient> client, Provider<com.solraria.kaas.library.internal.SelectedVirtualKeyProvider> virtualKeyStore, Provider<com.solraria.kaas.library.internal.synthesis.SynthesisService> rabbitController, Provider<com.solraria.kaas.library.internal.synthesis.SynthesisService> mouseController) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.client = client;
        this.virtualKeyStore = virtualKeyStore;
        this.rabbitController = rabbitController;
        this.mouseController = mouseController;
    }

    @Override
    public final ReadVehicleData get() {
        // Every call reads all six providers again, so whether instances share their dependencies
        // depends on the providers, not on this class.
        return new ReadVehicleData(threadExecutor.get(), postExecutionThread.get(), client.get(), virtualKeyStore.get(), rabbitController.get(), mouseController.get());
    }

    /**
     * Skips the providers entirely for callers that already hold the six dependencies; the
     * argument order matches get().
     */
    public static ReadVehicleData newInstance(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor, com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread, KaasBleClient client, com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeyStore, com.solraria.kaas.library.internal.synthesis.SynthesisService rabbitController, com.solraria.kaas.library.internal.synthesis.SynthesisService mouseController) {
        return new ReadVehicleData(threadExecutor, postExecutionThread,
                client, virtualKeyStore, rabbitController, mouseController);
    }

}
