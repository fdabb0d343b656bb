package com.solraria.kaas.library.interactor;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.d.ScanVehicle;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Provider fields are never assigned here; get() needs them set before use, or it fails on the
 * first read.
 */
public final class VirtualKeyDeviceUseCase_Factory implements Factory<ScanVehicle> {
    private Provider<com.solraria.kaas.library.executor.PostExecutionThread> postExecutionThread;
    private Provider<com.solraria.kaas.library.preferences.KaasPreferences> sessionState;
    private Provider<com.solraria.kaas.library.internal.SelectedVirtualKeyProvider> virtualKeyStore;
    private Provider<KaasBleClient> client;
    private Provider<com.solraria.kaas.library.executor.ThreadExecutor> threadExecutor;

    @Override
    public final ScanVehicle get() {
        // Constructor order differs from field order: executors, session state, client, then key
        // store.
        return new ScanVehicle(threadExecutor.get(), postExecutionThread.get(), sessionState.get(), client.get(), virtualKeyStore.get());
    }

    public static ScanVehicle newInstance(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor, com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread, com.solraria.kaas.library.preferences.KaasPreferences sessionState, KaasBleClient client, com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeyStore) {
        return new ScanVehicle(threadExecutor, postExecutionThread,
                sessionState, client, virtualKeyStore);
    }

}
