/*
 * Chains two use cases into one Single: the close-session use case is built first with a null
 * parameter, and only when it emits is the token use case built with the caller's Boolean flag.
 * The token Single's value becomes the result, while an error from closing ends the chain without
 * building the token request.
 */
package com.solraria.kaas.library.interactor;

import com.solraria.kaas.library.usecase.CloseSession;
import com.solraria.kaas.library.usecase.GetSessionToken;
import com.solraria.kaas.library.usecase.UseCase;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import javax.inject.Inject;

/**
 * Requests a session token only after closing the session succeeds.
 */
public class CreateSessionRequestTokenUseCase extends UseCase {
    /**
     * Both collaborators are used only inside buildSingle, which builds fresh Singles from them on
     * each call.
     */
    private final CloseSession closeSession;
    private final GetSessionToken getSessionToken;

    @Inject
    public CreateSessionRequestTokenUseCase(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor,
                    com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread,
                    CloseSession closeSession,
                    GetSessionToken getSessionToken) {
        super(threadExecutor, postExecutionThread);
        this.closeSession = closeSession;
        this.getSessionToken = getSessionToken;
    }

    /**
     * Both overrides only delegate to the base class; being final, they stop subclasses from
     * changing how the use case is started.
     */
    @Override
    public final com.solraria.kaas.library.Callable single(Object o) {
        return super.single(o);
    }

    @Override
    public final com.solraria.kaas.library.Callable flowable(Object o) {
        return super.flowable(o);
    }

    @Override
    protected final String getName() {
        return "CreateSessionRequestToken";
    }

    @Override
    protected final Single buildSingle(Object o) {
        // A non-Boolean parameter throws ClassCastException here, while the Single is being built;
        // null passes the cast and goes on to getSessionToken as is.
        Boolean flag = (Boolean) o;
        // Closing gets null as its parameter; its result is only a gate and is not used by
        // requestToken.
        return closeSession.buildSingle(null)
                .flatMap(closed -> requestToken(flag, closed));
    }

    /**
     * Running inside flatMap, this defers getSessionToken.buildSingle until closing has emitted,
     * which gives the ordering the chain depends on.
     */
    private SingleSource requestToken(Boolean flag, Boolean closed) throws Exception {
        return getSessionToken.buildSingle(flag);
    }

}
