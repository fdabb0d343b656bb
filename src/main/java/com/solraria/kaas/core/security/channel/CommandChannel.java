/*
 * Defines a channel that sends ciphered command bytes and gets back a single write response, and
 * that streams the ciphered data it receives.
 */
package com.solraria.kaas.core.security.channel;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

public interface CommandChannel {
    Single<TlsWriteDataResponse> writeData(byte[] cipheredData);

    Flowable<CipheredDataContainer> dataReceived();
}
