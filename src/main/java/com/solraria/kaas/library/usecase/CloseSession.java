/*
 * Ends the SDK session. It first asks DisconnectVehicle to drop the vehicle link, then clears the
 * cached keys, ECU messages and ECU commands, resets the security controller and wipes both
 * preference stores. A failed disconnect is turned into true so that the clearing still runs, and
 * the emitted result is true unless a clearing step throws.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.preferences.SensitivePreferences;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import javax.inject.Inject;

public class CloseSession extends UseCase<Boolean, Object> {
    private final SecurityController securityController;
    private final VirtualKeyRepository virtualKeyRepository;
    private final KaasPreferences session;
    private final SensitivePreferences sensitivePreferences;
    private final EcuMessageRepository ecuMessageRepository;
    private final EcuCommandRepository ecuCommandRepository;
    private final DisconnectVehicle disconnectVehicle;

    @Inject
    public CloseSession(
            ThreadExecutor threadExecutor,
            PostExecutionThread postExecutionThread,
            SecurityController securityController,
            VirtualKeyRepository virtualKeyRepository,
            KaasPreferences session,
            SensitivePreferences sensitivePreferences,
            EcuMessageRepository ecuMessageRepository,
            EcuCommandRepository ecuCommandRepository,
            DisconnectVehicle disconnectVehicle
    ) {
        super(threadExecutor, postExecutionThread);

        this.securityController = securityController;
        this.virtualKeyRepository = virtualKeyRepository;
        this.session = session;
        this.sensitivePreferences = sensitivePreferences;
        this.ecuMessageRepository = ecuMessageRepository;
        this.ecuCommandRepository = ecuCommandRepository;
        this.disconnectVehicle = disconnectVehicle;
    }

    @Override
    public final Single<Boolean> buildSingle(Object params) {
        // onErrorResumeNext replaces any disconnect error with true, so cleanup is not skipped.
        // For example, DisconnectVehicle fails with SessionClosedException when the session flag
        // is already off.
        return this.disconnectVehicle
                .buildSingle(null)
                .onErrorResumeNext(Single.just(true))
                .flatMap(this::doClose);
    }

    /**
     * The disconnect outcome is ignored. The steps run in sequence, and an exception from any step
     * ends the chain with that error before the later stores are cleared.
     */
    private SingleSource<Boolean> doClose(final boolean disconnectSucceed) throws Exception {
        this.virtualKeyRepository.evictAll();
        this.ecuMessageRepository.evictAll();
        this.ecuCommandRepository.evictAll();
        this.securityController.reset();
        this.session.clear();
        this.sensitivePreferences.clear();

        return Single.just(true);
    }

    @Override
    protected final String getName() {
        return "CloseSession";
    }
}
