/*
 * Supplies ScanVehicle instances from five providers, or directly from resolved values through
 * newInstance. Both paths pass the thread executor, post-execution thread, session state, client
 * and virtual key store in that order, which matches this factory's constructor but not the order
 * the fields are declared in.
 */
package com.solraria.kaas.library.interactor;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.usecase.ScanVehicle;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new ScanVehicle on every get() from the providers given to the constructor.
 */
public final class ScanVehicle_Factory implements Factory<ScanVehicle> {
    private Provider<com.solraria.kaas.library.executor.PostExecutionThread> postExecutionThread;
    private Provider<com.solraria.kaas.library.preferences.KaasPreferences> sessionState;
    private Provider<com.solraria.kaas.library.internal.SelectedVirtualKeyProvider> virtualKeyStore;
    private Provider<KaasBleClient> client;
    private Provider<com.solraria.kaas.library.executor.ThreadExecutor> threadExecutor;

    /**
     * Only stores the providers; because none is called here, a provider that fails does so on the
     * first get().
     */
    public ScanVehicle_Factory(Provider<com.solraria.kaas.library.executor.ThreadExecutor> threadExecutor, Provider<com.solraria.kaas.library.executor.PostExecutionThread> postExecutionThread, Provider<com.solraria.kaas.library.preferences.KaasPreferences> sessionState, Provider<KaasBleClient> client, Provider<com.solraria.kaas.library.internal.SelectedVirtualKeyProvider> virtualKeyStore) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.sessionState = sessionState;
        this.client = client;
        this.virtualKeyStore = virtualKeyStore;
    }

    @Override
    public final ScanVehicle get() {
        // All five argument types differ, so putting them in the wrong order for ScanVehicle's
        // constructor would not compile.
        return new ScanVehicle(threadExecutor.get(), postExecutionThread.get(), sessionState.get(), client.get(), virtualKeyStore.get());
    }

    /**
     * Skips the providers for callers that already hold the resolved dependencies.
     */
    public static ScanVehicle newInstance(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor, com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread, com.solraria.kaas.library.preferences.KaasPreferences sessionState, KaasBleClient client, com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeyStore) {
        return new ScanVehicle(threadExecutor, postExecutionThread,
                sessionState, client, virtualKeyStore);
    }

}
