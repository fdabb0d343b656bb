/*
 * Provides a synthesis service that supports no operation: every method returns a source that
 * fails with UnsupportedOperationException once subscribed, so callers see the failure through the
 * normal Rx error path rather than as a thrown exception.
 */
package com.solraria.kaas.library.internal.synthesis;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;

public final class NotImplementedSynthesisService implements SynthesisService {

    /**
     * The empty injectable constructor lets the dependency injection framework create this class
     * with no dependencies.
     */
    @Inject
    public NotImplementedSynthesisService() {
    }

    @Override
    public final Single<SynthesisResponse> synthesize(KaasBleConnection connection, SynthesisRequest request) {
        return Single.error(new UnsupportedOperationException("Not implemented"));
    }

    @Override
    public final Single<List<Item>> discoverItems(KaasBleConnection connection) {
        return Single.error(new UnsupportedOperationException("Not implemented"));
    }

    @Override
    public final Flowable<SynthesisResponse> subscribeSynthesis(KaasBleConnection connection, SynthesisChangedRequest request) {
        return Flowable.error(new UnsupportedOperationException("Not implemented"));
    }
}
