/*
 * Dagger factory that builds GetSessionToken from a thread executor, a post-execution thread, a
 * push controller and a security controller. get() resolves every dependency through its stored
 * Provider, while the static create() takes already resolved instances and calls the constructor
 * directly, so both paths wire the object the same way.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.push.PushController;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Factory used to create new instances of {@link GetSessionToken}.
 */
public final class GetSessionToken_Factory implements Factory<GetSessionToken> {

    /**
     * Providers are only stored here; none is queried until get() runs.
     */
    private Provider<ThreadExecutor> threadExecutorProvider;
    private Provider<PostExecutionThread> postExecutionThreadProvider;
    private Provider<PushController> pushControllerProvider;
    private Provider<SecurityController> securityControllerProvider;

    public GetSessionToken_Factory(Provider<ThreadExecutor> threadExecutorProvider,
                               Provider<PostExecutionThread> postExecutionThreadProvider,
                               Provider<PushController> pushControllerProvider,
                               Provider<SecurityController> securityControllerProvider) {
        this.threadExecutorProvider = threadExecutorProvider;
        this.postExecutionThreadProvider = postExecutionThreadProvider;
        this.pushControllerProvider = pushControllerProvider;
        this.securityControllerProvider = securityControllerProvider;
    }

    /**
     * For callers that already hold the dependencies; it builds the same object get() would,
     * without any provider lookups.
     */
    public static GetSessionToken create(ThreadExecutor executor,
                                     PostExecutionThread postExecutionThread,
                                     PushController pushController,
                                     SecurityController securityController) {

        return new GetSessionToken(executor, postExecutionThread, pushController, securityController);
    }

    /**
     * Provider order follows the GetSessionToken constructor parameters: executor, post-execution
     * thread, push controller, security controller.
     */
    @Override
    public final GetSessionToken get() {

            // Each call to get() creates a new GetSessionToken and asks each provider for one value.
            return new GetSessionToken(
                threadExecutorProvider.get(),
                postExecutionThreadProvider.get(),
                pushControllerProvider.get(),
                securityControllerProvider.get());
    }
}
