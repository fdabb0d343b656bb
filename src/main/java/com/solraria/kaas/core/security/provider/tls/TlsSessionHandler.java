/*
 * Contract for a TLS session routed over a command channel: handshake settings and execution, data
 * writes and reads, state queries and teardown.
 */
package com.solraria.kaas.core.security.provider.tls;

import com.solraria.kaas.core.security.channel.CommandChannel;
import com.solraria.kaas.core.security.core.OperationResult;
import com.solraria.kaas.core.security.core.StatusCode;
import com.solraria.kaas.core.security.core.TlsStatus;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

public interface TlsSessionHandler {
    Single<OperationResult> writeData(byte[] data);

    Single<StatusCode> performHandshake(
            byte[] barePeerCertificate, byte[] bareTrustedCaCertificates, CommandChannel connection);

    /**
     * The implementation rejects values of zero or less, and the timeout bounds each attempt.
     */
    void setHandshakeTimeout(int timeout, TimeUnit timeUnit);

    /**
     * A count of 0 makes the first failed attempt final.
     */
    void setRetryPolicy(int count, int retryTimeInterval, TimeUnit timeUnit);

    void close();

    void attachSession(CommandChannel connection);

    Flowable<byte[]> observeData();

    Single<TlsStatus> getSessionState();
}
