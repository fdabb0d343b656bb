/*
 * Decides, for the TLS handshake's retryWhen, whether a failed attempt is resubscribed. Each error
 * is held for the configured delay. A handshake failure or timeout then triggers another attempt
 * until maxRetries retries are spent, and any other error ends the handshake at once. An emitted
 * item only signals a retry, so its value does not matter. performHandshake builds a fresh
 * instance per call, so the counter covers one handshake.
 */
package com.solraria.kaas.core.security.provider.tls;

import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;

final class HandshakeRetry implements Function<Flowable<Throwable>, Publisher<?>> {
    private int maxRetries;
    private int retryCount;
    private int delay;
    private TimeUnit delayUnit;

    private TlsSessionHandlerImpl owner;

    HandshakeRetry(TlsSessionHandlerImpl owner,int delay, TimeUnit delayUnit, int maxRetries) {
        this.owner = owner;
        this.delay = delay;
        this.delayUnit = delayUnit;
        this.maxRetries = maxRetries;
        this.retryCount = 0;
    }

    @Override
    public Publisher<?> apply(Flowable<Throwable> attempts) throws Exception {
        return attempts.delay(delay, delayUnit).flatMap((Throwable throwable) -> {
            final int localCount = retryCount;
            // With maxRetries 2, the first and second failures retry (count 0, then 1), and the
            // third sees 2 and fails, so there are three attempts in all.
            if (localCount >= maxRetries) {
                Plop.e("Error during tls handshake and reach maximum retry (%d)", maxRetries, throwable);
                // The reset makes a later resubscription of the same chain count from zero.
                retryCount = 0;
                return Flowable.error(throwable);
            } else {
                if (throwable instanceof TlsSessionHandlerImpl.TlsHandshakeException) {
                    Plop.d("Retry tls handshake after TlsHandshakeException (retry number = %d)", localCount);
                    retryCount++;
                    final TlsSessionHandlerImpl.TlsHandshakeException handshakeException = (TlsSessionHandlerImpl.TlsHandshakeException) throwable;
                    return Flowable.just(handshakeException.state);
                } else if (throwable instanceof TimeoutException) {
                    Plop.d("Retry tls handshake after TimeoutException (retry number = %d)", localCount);
                    retryCount++;
                    TlsSessionHandlerImpl.TlsHandshakeException tlsHandshakeException = owner.new TlsHandshakeException();
                    return Flowable.just(tlsHandshakeException);
                } else {
                    // Errors other than handshake failure or timeout end the handshake at once and
                    // are not counted as retries.
                    return Flowable.error(throwable);
                }
            }
        });
    }
}
