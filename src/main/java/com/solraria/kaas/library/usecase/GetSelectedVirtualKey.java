/*
 * Returns the selected virtual key in its library form. When the SESSION_OPEN flag is set,
 * buildSingle takes the key from SelectedVirtualKeyProvider and maps it with VirtualKeyMapper.
 * Otherwise it fails at once with SessionClosedException. The parameter is ignored.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;

import javax.inject.Inject;

public class GetSelectedVirtualKey extends UseCase<VirtualKey, Object> {
    private final KaasPreferences session;
    private final VirtualKeyMapper mapper;
    private final SelectedVirtualKeyProvider keySource;

    @Inject
    public GetSelectedVirtualKey(
            ThreadExecutor threadExecutor,
            PostExecutionThread postExecutionThread,
            KaasPreferences session,
            VirtualKeyMapper mapper,
            SelectedVirtualKeyProvider keySource
    ) {
        super(threadExecutor, postExecutionThread);

        this.session = session;
        this.mapper = mapper;
        this.keySource = keySource;
    }

    @Override
    protected final Single<VirtualKey> buildSingle(Object param) {
        if (!this.session.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Single.error(
                    new SessionClosedException("SDK session is closed, call KAAS#openSession() first")
            );
        }

        // Errors from the provider pass through unchanged. The mapper returns null only for a null
        // key, and RxJava's map turns a null result into a NullPointerException error.
        return keySource.getSelectedVirtualKey().map(mapper::convert);
    }

    @Override
    protected final String getName() {
        return "GetSelectedVirtualKey";
    }
}
