package com.solraria.kaas.library.interactor;

import com.solraria.kaas.library.usecase.CloseSession;
import com.solraria.kaas.library.usecase.GetSessionToken;
import com.solraria.kaas.library.usecase.UseCase;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import javax.inject.Inject;

/**
 * Requests a session token only after the session precondition use case succeeds.
 */
public class CreateSessionRequestTokenUseCase extends UseCase {
    private final CloseSession sessionPrecondition;
    private final GetSessionToken stateHandler;

    @Inject
    public CreateSessionRequestTokenUseCase(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor,
                    com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread,
                    CloseSession sessionPrecondition,
                    GetSessionToken stateHandler) {
        super(threadExecutor, postExecutionThread);
        this.sessionPrecondition = sessionPrecondition;
        this.stateHandler = stateHandler;
    }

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
        // The parameter must be a Boolean, or this cast throws before any stream is built; it is
        // passed through unchanged to the token use case.
        Boolean flag = (Boolean) o;
        // The precondition gets null as its parameter; its result is only a gate and is not used
        // by requestToken.
        return sessionPrecondition.buildSingle(null)
                .flatMap(vkp -> requestToken(flag, vkp));
    }

    private SingleSource requestToken(Boolean flag, Boolean vkp) throws Exception {
        return stateHandler.buildSingle(flag);
    }

}
