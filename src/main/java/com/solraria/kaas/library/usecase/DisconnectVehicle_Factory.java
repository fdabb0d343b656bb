/*
 * Builds DisconnectVehicle instances for Dagger from the same package, since that constructor is
 * package-private. The five providers are stored in constructor order. Each get call reads all of
 * them once and constructs a new use case, so no instance is cached here.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.preferences.KaasPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * get() builds from the providers given to the constructor; create() skips them.
 */
public final class DisconnectVehicle_Factory implements Factory<DisconnectVehicle> {
    /**
     * These fields are not final, but only the constructor assigns them. Each must be non-null
     * before get is called, or get throws NullPointerException.
     */
    private Provider<ThreadExecutor> threadExecutorProvider;
    private Provider<PostExecutionThread> postExecutionThreadProvider;
    private Provider<KaasPreferences> sessionProvider;
	private Provider<KaasBleClient> bleClientProvider;
    private Provider<SelectedVirtualKeyProvider> keySourceProvider;

    public DisconnectVehicle_Factory(
            Provider<ThreadExecutor> threadExecutorProvider,
            Provider<PostExecutionThread> postExecutionThreadProvider,
            Provider<KaasPreferences> sessionProvider,
            Provider<KaasBleClient> bleClientProvider,
            Provider<SelectedVirtualKeyProvider> keySourceProvider
    ) {
        this.threadExecutorProvider = threadExecutorProvider;
        this.postExecutionThreadProvider = postExecutionThreadProvider;
        this.sessionProvider = sessionProvider;
        this.bleClientProvider = bleClientProvider;
        this.keySourceProvider = keySourceProvider;
    }

    /**
     * Takes ready dependencies instead of providers. Each call builds a separate use case.
     */
    public static DisconnectVehicle create(
            ThreadExecutor threadExecutor,
            PostExecutionThread postExecutionThread,
            KaasPreferences session,
            KaasBleClient bleClient,
            SelectedVirtualKeyProvider keySource
    ) {
        return new DisconnectVehicle(threadExecutor, postExecutionThread, session, bleClient, keySource);
    }

    @Override
    public final DisconnectVehicle get() {
        // Each provider's get runs on every call, so a provider without a scope yields a new
        // dependency each time.
        return new DisconnectVehicle(
                this.threadExecutorProvider.get(),
                this.postExecutionThreadProvider.get(),
                this.sessionProvider.get(),
                this.bleClientProvider.get(),
                this.keySourceProvider.get()
        );
    }
}
