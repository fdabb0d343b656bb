/*
 * Creates a virtual key through the repository while the session is open and returns it mapped to
 * the library VirtualKey. buildSingle casts its parameter to CreateVirtualKeyRequest and checks
 * the SESSION_OPEN flag. It then copies the request fields into a CreateVirtualKeyJsonRequest and
 * maps the repository's answer with VirtualKeyMapper.
 */
package com.solraria.kaas.library.usecase;

import static com.solraria.kaas.library.preferences.KaasPreferences.Key.SESSION_OPEN;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.library.Callable;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;

import javax.inject.Inject;

public class CreateVirtualKey extends UseCase {
    private final KaasPreferences session;
    private final VirtualKeyMapper mapper;
    private final VirtualKeyRepository virtualKeyRepository;

    @Inject
    public CreateVirtualKey(
            ThreadExecutor threadExecutor,
            PostExecutionThread postExecutionThread,
            KaasPreferences session,
            VirtualKeyMapper mapper,
            VirtualKeyRepository virtualKeyRepository,
            CloseSession closeSession
    ) {
        // CloseSession is handed to the base constructor; this class never calls it itself.
        super(threadExecutor, postExecutionThread, closeSession);

        this.session = session;
        this.mapper = mapper;
        this.virtualKeyRepository = virtualKeyRepository;
    }

    @Override
    public final Callable single(Object param) {
        return super.single(param);
    }

    @Override
    public final Callable flowable(Object param) {
        return super.flowable(param);
    }

    @Override
    protected final String getName() {
        return "CreateVirtualKey";
    }

    @Override
    protected final Single<VirtualKey> buildSingle(Object o) {
        // A null request passes the cast and the session check, then throws NullPointerException
        // from buildSingle itself when its getters run.
        CreateVirtualKeyRequest virtualKeyRequest = (CreateVirtualKeyRequest) o;
        if (!this.session.getBoolean(SESSION_OPEN)) {
            return Single.error(
                    new SessionClosedException("SDK session is closed, call KAAS#openSession() first")
            );
        }

        // The arguments are positional, so keep this order in step with the Builder's parameters;
        // a reordering among values of the same type would still compile.
        final CreateVirtualKeyJsonRequest request = new CreateVirtualKeyJsonRequest.Builder(
                virtualKeyRequest.getId(),
                virtualKeyRequest.getSharedDeviceId(),
                virtualKeyRequest.getValidityStartDate(),
                virtualKeyRequest.getValidityEndDate(),
                virtualKeyRequest.getAccessDeviceNumberOfActionsAllowed(),
                virtualKeyRequest.getAccessDeviceActionsAllowed(),
                virtualKeyRequest.getFlagAccessDevicePublicKeyOnline()
        ).build();

        // mapper.convert returns null only for a null key, and RxJava's map would turn a null
        // result into a NullPointerException error.
        return this.virtualKeyRepository
                .createVirtualKey(request)
                .map(mapper::convert);
    }
}
