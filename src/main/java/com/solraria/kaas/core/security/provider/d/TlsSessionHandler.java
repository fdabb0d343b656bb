package com.solraria.kaas.core.security.provider.d;

import com.solraria.kaas.core.security.b.setEncodedCommand;
import com.solraria.kaas.core.security.core.getId;
import com.solraria.kaas.core.security.core.getSerialNumber;
import com.solraria.kaas.core.security.core.setId;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

/**
 * Runs a TLS handshake through the core with timeout and retry, and relays ciphered data between
 * the core and a connection.
 */
public interface TlsSessionHandler {
    Single<setId> requestSetId(byte[] deserializer);

    Single<getSerialNumber> performHandshake(
            byte[] barePeerCertificate, byte[] bareTrustedCaCertificates, setEncodedCommand connection);

    /**
     * The timeout applies to each handshake attempt separately, not to all retries together.
     */
    void setHandshakeTimeout(int timeout, TimeUnit timeUnit);

    /**
     * A count of zero means a single attempt with no retry.
     */
    void setRetryPolicy(int count, int retryTimeInterval, TimeUnit timeUnit);

    void close();

    void attachSession(setEncodedCommand connection);

    Flowable<byte[]> observeData();

    Single<getId> getSessionState();
}
