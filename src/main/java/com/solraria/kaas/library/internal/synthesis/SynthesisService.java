/*
 * Defines the operations a synthesis backend offers over a BLE connection: a one-shot read of
 * requested items, discovery of the available items, and a continuous stream of responses for a
 * change subscription.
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

public interface SynthesisService {

    Single<SynthesisResponse> synthesize(KaasBleConnection bleConnection, SynthesisRequest request);

    Single<List<Item>> discoverItems(KaasBleConnection bleConnection);

    Flowable<SynthesisResponse> subscribeSynthesis(KaasBleConnection bleConnection, SynthesisChangedRequest request);
}
