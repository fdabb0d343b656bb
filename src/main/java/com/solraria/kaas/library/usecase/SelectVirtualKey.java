/*
 * Makes a virtual key the selected one while the session is open and returns it in library form.
 * buildSingle takes the key id from the request's VirtualKey or, failing that, from its id string.
 * It disconnects the vehicle when a different key was selected before and looks the id up in the
 * repository. It then stores the found key's id under SELECTED_VIRTUAL_KEY_ID, which later calls
 * read back, and maps the key with VirtualKeyMapper.
 */
package com.solraria.kaas.library.usecase;

import static com.solraria.kaas.library.preferences.KaasPreferences.Key.SELECTED_VIRTUAL_KEY_ID;
import static com.solraria.kaas.library.preferences.KaasPreferences.Key.SESSION_OPEN;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.library.Callable;
import com.solraria.kaas.library.Checks;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.VirtualKeyException;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.List;

import javax.inject.Inject;

public class SelectVirtualKey extends UseCase {
    private final KaasPreferences session;
    private final VirtualKeyRepository virtualKeyRepository;
    private final VirtualKeyMapper mapper;
    private final DisconnectVehicle disconnectVehicle;

    @Inject
    public SelectVirtualKey(
            ThreadExecutor threadExecutor,
            PostExecutionThread postExecutionThread,
            KaasPreferences session,
            VirtualKeyMapper mapper,
            VirtualKeyRepository virtualKeyRepository,
            DisconnectVehicle disconnectVehicle
    ) {
        super(threadExecutor, postExecutionThread);

        this.session = session;
        this.virtualKeyRepository = virtualKeyRepository;
        this.mapper = mapper;
        this.disconnectVehicle = disconnectVehicle;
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
        return "SelectVirtualKey";
    }

    @Override
    protected final Single<VirtualKey> buildSingle(Object o) {
        SelectVirtualKeyRequest request = (SelectVirtualKeyRequest) o;
        if (!this.session.getBoolean(SESSION_OPEN)) {
            return Single.error(
                    new SessionClosedException("SDK session is closed, call KAAS#openSession() first")
            );
        }

        // "0" is the default when no id is stored, and checkSelection treats it as having nothing
        // to disconnect.
        final String currentSelected = this.session.getString(SELECTED_VIRTUAL_KEY_ID, "0");
        final String requestedVk;

        // A full VirtualKey wins over a bare id when both are set. With neither, the call fails
        // with IllegalArgumentException before any disconnect or lookup.
        if (Checks.isNotNull(request.getVirtualKey())) {
            requestedVk = request.getVirtualKey().getId();
        } else if (Checks.isNotNull(request.getVirtualKeyId())) {
            requestedVk = request.getVirtualKeyId();
        } else {
            return Single.error(
                    new IllegalArgumentException("No valid VirtualKey or VirtualKeyId provided")
            );
        }

        // onErrorResumeNext sits right after the disconnect step, so only a failed disconnect is
        // turned into true and the selection goes on. doOnSuccess stores the id only after the
        // lookup found a key, so a missing key leaves the earlier selection in place. Example:
        // with "12" stored, a request for "15" disconnects, looks up 15 and stores "15". A later
        // request for "15" skips the disconnect.
        return Single
                .just(requestedVk)
                .flatMap(vk -> this.checkSelection(currentSelected, vk))
                .onErrorResumeNext(Single.just(true))
                .flatMap(disconnected -> this.fetchKey(requestedVk, disconnected))
                .map(SelectVirtualKey::toVirtualKey)
                .doOnSuccess(this::storeSelection)
                .map(mapper::convert);
    }

    // Disconnects the current vehicle when another virtual key than the selected one is requested.
    private SingleSource<Boolean> checkSelection(String currentSelected, String requestedVk) throws Exception {
        // Ids are compared as plain strings. Equal ids, or no stored selection, skip the
        // disconnect and yield true.
        if (!currentSelected.equals("0") && !requestedVk.equals(currentSelected)) {
            return this.disconnectVehicle.buildSingle(null);
        }

        return Single.just(true);
    }

    /**
     * The disconnect result is not used; the lookup only runs after the disconnect step.
     */
    private SingleSource<List<VirtualKeyPrivate>> fetchKey(final String requestedVk, final boolean disconnected) throws Exception {
        return this.virtualKeyRepository.getVirtualKey(requestedVk);
    }

    /**
     * Only the first element is used when the repository returns more than one. An empty list
     * throws VirtualKeyException, which the chain delivers as its error because it is thrown
     * inside map.
     */
    private static VirtualKeyPrivate toVirtualKey(final List<VirtualKeyPrivate> virtualKeys) throws Exception {
        if (virtualKeys.isEmpty()) {
            throw new VirtualKeyException("The VirtualKey requested does not exists");
        }

        return virtualKeys.get(0);
    }

    /**
     * The id written comes from the repository's key rather than from the request, and the next
     * call reads it back as currentSelected.
     */
    private void storeSelection(final VirtualKeyPrivate vk) throws Exception {
        this.session.putString(SELECTED_VIRTUAL_KEY_ID, vk.getId());
    }
}
