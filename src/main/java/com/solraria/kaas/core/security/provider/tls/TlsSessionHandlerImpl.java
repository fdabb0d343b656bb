package com.solraria.kaas.core.security.provider.tls;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataResponse;
import com.solraria.kaas.core.security.channel.CommandChannel;
import com.solraria.kaas.core.security.core.OperationResult;
import com.solraria.kaas.core.security.core.StatusCode;
import com.solraria.kaas.core.security.core.TlsStatus;
import com.solraria.kaas.core.security.core.BufferStatus;
import com.solraria.kaas.core.security.core.SecurityCoreRepository;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

/**
 * Handshake settings are read when performHandshake is called, so changing them later affects only
 * future handshakes.
 */
public final class TlsSessionHandlerImpl implements TlsSessionHandler {

    // Signals a failed or timed-out handshake to the retry logic, carrying the handshake state if any
    final class TlsHandshakeException extends RuntimeException {
        /**
         * Null when the exception stands for a timeout rather than a rejected handshake.
         */
        StatusCode state;

        public TlsHandshakeException() {
        }

        public TlsHandshakeException(StatusCode state) {
            this.state = state;
        }
    }

    // Data
    private final SecurityCoreRepository core;

    private CompositeDisposable subscriptions;

    private final Scheduler scheduler;

    /**
     * Default is five seconds per attempt.
     */
    private int handshakeTimeout = 5;

    private TimeUnit handshakeTimeoutUnit = TimeUnit.SECONDS;

    private int retryCount = 0;

    private int retryDelay = 0;

    private TimeUnit retryDelayUnit = TimeUnit.MILLISECONDS;


    // Constructor & init


    @Inject
    public TlsSessionHandlerImpl(final SecurityCoreRepository core) {
        this.core = core;
        scheduler = Schedulers.single();
        subscriptions = new CompositeDisposable();
    }


    // Public API


    @Override
    public final void setHandshakeTimeout(int timeout, TimeUnit timeUnit) {
        // Only the value is checked; a null unit is accepted here and fails later in timeout.
        if (timeout <= 0) {
            throw new IllegalArgumentException("TLS handshake timeout value invalid");
        }
        handshakeTimeout = timeout;
        handshakeTimeoutUnit = timeUnit;
    }

    @Override
    public final void setRetryPolicy(int count, int retryTimeInterval, TimeUnit timeUnit) {
        // The delay is not checked, and a negative delay is passed on to the retry delay as it
        // stands.
        if (count < 0) {
            throw new IllegalArgumentException("TLS handshake retry number invalid, min 0.");
        }
        retryCount = count;
        retryDelay = retryTimeInterval;
        retryDelayUnit = timeUnit;
    }

    /**
     * Subscriptions are set up before the handshake starts so handshake records flowing each way
     * are relayed from the first byte.
     */
    @Override
    public final Single<StatusCode> performHandshake(
            final byte[] barePeerCertificate,
            final byte[] bareTrustedCaCertificates,
            final CommandChannel connection) {

        // Attach session subscription in core
        subscribeToSession(connection);

        // Perform handshake with pre configuration
        return this.core.initialize()
                .flatMap(initialized -> startHandshake(barePeerCertificate, bareTrustedCaCertificates, initialized))
                .timeout(handshakeTimeout, handshakeTimeoutUnit)
                .map(this::validateHandshake)
                .retryWhen(new HandshakeRetry(this, retryDelay, retryDelayUnit, retryCount)) // Retry on handshake fail or timeout
                .onErrorResumeNext(TlsSessionHandlerImpl::recoverHandshake);
    }

    private SingleSource<StatusCode> startHandshake(final byte[] barePeerCertificate,
                                        final byte[] bareTrustedCaCertificates, Boolean initialized) throws Exception {
        return this.core.openSession(barePeerCertificate, bareTrustedCaCertificates);
    }

    /**
     * A state reporting failure is turned into an error so the timeout and retry logic treat it
     * like a timeout.
     */
    private StatusCode validateHandshake(StatusCode tlsState) throws Exception {
        if (!tlsState.isSuccess()) {
            throw new TlsHandshakeException(tlsState);
        }
        return tlsState;
    }

    /**
     * After retries are used up, a rejected handshake ends as a successful Single carrying the
     * failed state, so callers must check the state itself; other errors still propagate. A
     * timeout-born exception carries a null state, and Single.just fails on null with a
     * NullPointerException.
     */
    private static SingleSource recoverHandshake(Throwable exception) throws Exception {
        SingleSource result = null;
        if (exception instanceof TlsHandshakeException) {
            final TlsHandshakeException handshakeException = (TlsHandshakeException) exception;
            result = Single.just(handshakeException.state);
        } else {
            result = Single.error(exception);
        }
        return result;
    }

    @Override
    public final void attachSession(final CommandChannel connection) {
        // Attach session subscription in core
        subscribeToSession(connection);
    }

    @Override
    public final void close() {
        // Clearing right after subscribing can cut relay traffic the asynchronous close may still
        // depend on.
        this.core
                .initialize()
                .subscribe(
                        TlsSessionHandlerImpl::onClosed,
                        TlsSessionHandlerImpl::onCloseError);
        // Cleared rather than disposed so attachSession or performHandshake can reuse the
        // composite.
        subscriptions.clear();
    }

    @Override
    public final Single<OperationResult> writeData(final byte[] data) {
        return this.core.writeData(data);
    }

    @Override
    public final Flowable<byte[]> observeData() {
        return this.core.tlsStream();
    }

    @Override
    public final Single<TlsStatus> getSessionState() {
        return this.core.getSessionStatus();
    }


    // Aux

    // This callback is invoked when Tls session is closed successfully
    private static void onClosed(Boolean res) throws Exception {
        Plop.i("TLS session closed");
    }

    // This callback is invoked when Tls session was not able to be closed
    private static void onCloseError(Throwable throwable) throws Exception {
        Plop.e(throwable, "TLS session cannot be closed!");
    }

    // Passes received TLS data to the core
    private Publisher<BufferStatus> forwardPayload(byte[] data) throws Exception {
        return core
                .ioInput(data)
                .toFlowable();
    }

    // This callback is invoked when a data was received from the peer
    private static void logReceived(BufferStatus result) throws Exception {
        Plop.i("TLS data received with result %s", result.toString());
    }

    // This callback is invoked when receiving data failed
    private static void logReceiveError(Throwable throwable) throws Exception {
        Plop.e(throwable, "TLS data failed to be received!");
    }

    // This callback is invoked when the session state changes
    private static void logStateChanged(TlsStatus state) throws Exception {
        Plop.d("TLS state changed to %s", state.toString());
    }

    // This callback is invoked when the session state transport failed
    private static void logStateError(Throwable throwable) throws Exception {
        Plop.e(throwable, "TLS state failed!");
    }

    // Writes data produced by the core to the peer
    private static Publisher<TlsWriteDataResponse> writePayload(CommandChannel peer, byte[] data) throws Exception {
        return peer
                .writeData(data)
                .toFlowable();
    }

    // This callback is invoked when a data was send to peer
    private static void logWriteResult(TlsWriteDataResponse result) throws Exception {
        Plop.i("TLS data sent with result %s", result.getState());
    }

    // This callback is invoked when sending data failed
    private static void logWriteError(Throwable throwable) throws Exception {
        Plop.e(throwable, "TLS data failed to be sent!");
    }

    // Init private session subscriptions
    private void subscribeToSession(final CommandChannel connection) {
        // Clean any remaining subscription
        subscriptions.clear();

        // Subscribe to peer data to send them to the core service
        final Disposable dataReceivedSubscription = connection
                .dataReceived()
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .map(CipheredDataContainer::getData)
                .flatMap(this::forwardPayload)
                .subscribe(
                        TlsSessionHandlerImpl::logReceived,
                        TlsSessionHandlerImpl::logReceiveError);

        // Subscribe to the core service data to send them to the connected peer
        final Disposable dataSentSubscription = core
                .ioOutputStream()
                .observeOn(scheduler)
                .flatMap(data -> writePayload(connection, data))
                .subscribe(
                        TlsSessionHandlerImpl::logWriteResult,
                        TlsSessionHandlerImpl::logWriteError);

        // Log session state changes
        final Disposable sessionStateDisposable = core
                .sessionStatusStream()
                .observeOn(scheduler)
                .subscribe(
                        TlsSessionHandlerImpl::logStateChanged,
                        TlsSessionHandlerImpl::logStateError);

        // Inject subscriptions composite
        subscriptions.addAll(dataReceivedSubscription, dataSentSubscription, sessionStateDisposable);
    }
}
