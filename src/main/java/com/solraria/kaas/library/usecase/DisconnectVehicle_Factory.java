package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.preferences.KaasPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * The provider fields are never assigned in this class, so get() throws unless they are set
 * elsewhere; create() skips them.
 */
public final class DisconnectVehicle_Factory implements Factory<DisconnectVehicle> {
    private Provider<ThreadExecutor> threadExecutorProvider;
    private Provider<PostExecutionThread> stateProvider;
    private Provider<KaasPreferences> sessionProvider;
	private Provider<KaasBleClient> bleClientProvider;
    private Provider<SelectedVirtualKeyProvider> keySourceProvider;

    /**
     * Builds directly from given instances, bypassing the providers.
     */
    public static DisconnectVehicle create(
            ThreadExecutor threadExecutor,
            PostExecutionThread state,
            KaasPreferences session,
            KaasBleClient bleClient,
            SelectedVirtualKeyProvider keySource
    ) {
        return new DisconnectVehicle(threadExecutor, state, session, bleClient, keySource);
    }

    @Override
    public final DisconnectVehicle get() {
        return new DisconnectVehicle(
                this.threadExecutorProvider.get(),
                this.stateProvider.get(),
                this.sessionProvider.get(),
                this.bleClientProvider.get(),
                this.keySourceProvider.get()
        );
    }
}
