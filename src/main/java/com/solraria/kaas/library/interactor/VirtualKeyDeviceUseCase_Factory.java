package com.solraria.kaas.library.interactor;

import com.solraria.kaas.ble.KaasBleClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Provider fields are never assigned here; get() needs them set before use, or it fails on the
 * first read.
 */
public final class VirtualKeyDeviceUseCase_Factory implements Factory<VirtualKeyDeviceUseCase> {
    private Provider<com.solraria.kaas.library.executor.PostExecutionThread> postExecutionThread;
    private Provider<com.solraria.kaas.library.session.SessionStateHolder> sessionState;
    private Provider<com.solraria.kaas.library.internal.VirtualKeyStore> virtualKeyStore;
    private Provider<KaasBleClient> client;
    private Provider<com.solraria.kaas.library.executor.ThreadExecutor> threadExecutor;

    @Override
    public final VirtualKeyDeviceUseCase get() {
        // Constructor order differs from field order: executors, session state, client, then key
        // store.
        return new VirtualKeyDeviceUseCase(threadExecutor.get(), postExecutionThread.get(), sessionState.get(), client.get(), virtualKeyStore.get());
    }

    public static VirtualKeyDeviceUseCase newInstance(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor, com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread, com.solraria.kaas.library.session.SessionStateHolder sessionState, KaasBleClient client, com.solraria.kaas.library.internal.VirtualKeyStore virtualKeyStore) {
        return new VirtualKeyDeviceUseCase(threadExecutor, postExecutionThread,
                sessionState, client, virtualKeyStore);
    }

}
