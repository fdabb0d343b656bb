/*
 * Wraps a native security core in RxJava types. One-shot calls become cold Singles that run the
 * native call only when subscribed, and a resubscription runs it again. Native listener callbacks
 * become lazily built, shared Flowables. Work is split across three single-thread schedulers, so
 * calls on the same scheduler run one at a time in subscription order: keys and signatures on the
 * JNI thread, session, I/O and initialize on the TLS thread, and DESFire input, authentication and
 * release on the DESFire thread.
 */
package com.solraria.kaas.core.security.core;

import com.solraria.kaas.core.security.data.BytePair;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.internal.schedulers.RxThreadFactory;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

public final class SecurityCoreRepository {
    /**
     * The one native handle behind every method; all three schedulers call into this same
     * instance, so calls are ordered only against others on the same scheduler.
     */
    private final JniSecurityCore core = new JniSecurityCore();
    // Shared streams are created lazily and dropped again when cancelled.
    private Flowable<AuthenticationStatus> authenticationStatusStream;
    private Flowable<TlsStatus> sessionStatusStream;
    private Flowable<byte[]> ioOutputStream;
    private Flowable<byte[]> tlsStream;
    private Flowable<byte[]> desfireStream;

    // Each native channel runs on its own single thread.
    private final Scheduler jniScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni")));
    /**
     * Streams and Singles both queue here, so a long native call on this thread delays
     * registration of the TLS and I/O output listeners.
     */
    private final Scheduler tlsScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni-tls")));
    private final Scheduler desfireScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni-desfire")));

    /**
     * Each subscription generates a fresh key pair; an exception from the native call reaches the
     * subscriber as onError.
     */
    public final Single<BytePair> getKeypair() {
        // The native call runs on subscribe, on the JNI thread.
        return Single.fromCallable(core::generateEccKey)
                .subscribeOn(jniScheduler);
    }

    /**
     * The data and key arrays are captured by reference and read only when the Single is
     * subscribed on the JNI thread, so changing them before then changes what gets signed.
     */
    public final Single<byte[]> signData(final byte[] data, final byte[] key) {
        return Single.<byte[]>create(emitter -> emitSignature(data, key, emitter))
                .subscribeOn(jniScheduler);
    }

    private void emitSignature(final byte[] data, final byte[] key, final SingleEmitter<byte[]> emitter) throws Exception {
        final byte[] signature = core.signData(data, key);
        // If the subscriber disposed while the native call was running, the computed signature is
        // discarded rather than delivered.
        if (!emitter.isDisposed()) {
            emitter.onSuccess(signature);
        }
    }

    public final Single<ReturnCode> verifySignature(final byte[] data, final byte[] signature, final byte[] key) {
        return Single.<ReturnCode>create(emitter -> emitVerification(data, signature, key, emitter))
                .subscribeOn(jniScheduler);
    }

    private void emitVerification(final byte[] data, final byte[] signature, final byte[] key, final SingleEmitter<ReturnCode> emitter) throws Exception {
        // The raw int from the native call is turned into a ReturnCode by ReturnCode.of, which
        // decides what each code means.
        final int result = core.verifySignature(data, signature, key);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(ReturnCode.of(result));
        }
    }

    /**
     * Every caller gets the same shared instance while it is alive, so the native output listener
     * is registered once, on the TLS thread, when the first subscriber arrives. When the last
     * subscriber cancels, share() cancels upstream, doOnCancel clears the field, and the next call
     * builds and registers again.
     */
    public final Flowable<byte[]> ioOutputStream() {
        if (ioOutputStream == null) {
            // DROP discards chunks that arrive while no subscriber has outstanding demand, so a
            // slow consumer loses output bytes instead of buffering them.
            ioOutputStream = Flowable.<byte[]>create(emitter -> emitIoOutput(emitter), BackpressureStrategy.DROP)
                    .subscribeOn(tlsScheduler)
                    .doOnCancel(() -> clearIoOutputStream())
                    .share();
        }
        return ioOutputStream;
    }

    private void emitIoOutput(FlowableEmitter<byte[]> emitter) throws Exception {
        // Skips registration when the subscriber cancelled before the scheduled subscribe work
        // ran; the emitter never completes, so the stream ends only by cancellation.
        if (!emitter.isCancelled()) {
            core.setIoOutputListener(emitter::onNext);
        }
    }

    private void clearIoOutputStream() throws Exception {
        ioOutputStream = null;
    }

    public final Flowable<byte[]> desfireStream() {
        // Same lifecycle as ioOutputStream, but registration runs on the DESFire thread and queues
        // behind desfireInput, authenticateDesfire and release.
        if (desfireStream == null) {
            desfireStream = Flowable.<byte[]>create(emitter -> emitDesfire(emitter), BackpressureStrategy.DROP)
                    .subscribeOn(desfireScheduler)
                    .doOnCancel(() -> clearDesfireStream())
                    .share();
        }
        return desfireStream;
    }

    private void emitDesfire(FlowableEmitter<byte[]> emitter) throws Exception {
        if (!emitter.isCancelled()) {
            core.setDesfireOutputListener(emitter::onNext);
        }
    }

    private void clearDesfireStream() throws Exception {
        desfireStream = null;
    }

    public final Flowable<byte[]> tlsStream() {
        if (tlsStream == null) {
            // Shares the TLS thread with ioOutputStream, so its subscribe work is serialized
            // with initialize, the session status calls and TLS input and output.
            tlsStream = Flowable.<byte[]>create(emitter -> emitTls(emitter), BackpressureStrategy.DROP)
                    .subscribeOn(tlsScheduler)
                    .doOnCancel(() -> clearTlsStream())
                    .share();
        }
        return tlsStream;
    }

    private void emitTls(FlowableEmitter<byte[]> emitter) throws Exception {
        if (!emitter.isCancelled()) {
            core.setDataListener(emitter::onNext);
        }
    }

    private void clearTlsStream() throws Exception {
        tlsStream = null;
    }

    /**
     * Feeds bytes to the native I/O input on the TLS thread and maps the returned int through
     * BufferStatus.of.
     */
    public final Single<BufferStatus> ioInput(final byte[] input) {
        return Single.<BufferStatus>create(emitter -> emitBufferStatus(input, emitter))
                .subscribeOn(tlsScheduler);
    }

    private void emitBufferStatus(final byte[] input, final SingleEmitter<BufferStatus> emitter) throws Exception {
        final int status = core.ioInput(input);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(BufferStatus.of(status));
        }
    }

    /**
     * Feeds bytes to the native DESFire input on the DESFire thread and maps the returned int
     * through IoStatus.of.
     */
    public final Single<IoStatus> desfireInput(final byte[] input) {
        return Single.<IoStatus>create(emitter -> emitDesfireInput(input, emitter))
                .subscribeOn(desfireScheduler);
    }

    private void emitDesfireInput(final byte[] input, final SingleEmitter<IoStatus> emitter) throws Exception {
        final int status = core.desfireInput(input);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(IoStatus.of(status));
        }
    }

    public final Single<TlsStatus> getSessionStatus() {
        // The native read runs on subscribe, on the TLS thread.
        return Single.fromCallable(core::getSessionStatus)
                .subscribeOn(tlsScheduler);
    }

    public final Flowable<TlsStatus> sessionStatusStream() {
        if (sessionStatusStream == null) {
            // LATEST keeps only the newest status while there is no demand, and
            // distinctUntilChanged drops a status equal to the one just before it, so the statuses
            // A, A, B reach subscribers as A, B.
            sessionStatusStream = Flowable.<TlsStatus>create(emitter -> emitSessionStatus(emitter), BackpressureStrategy.LATEST)
                    .distinctUntilChanged()
                    .subscribeOn(tlsScheduler)
                    .doOnCancel(() -> clearSessionStatusStream())
                    .share();
        }
        return sessionStatusStream;
    }

    private void emitSessionStatus(FlowableEmitter<TlsStatus> emitter) throws Exception {
        // Registration has no cancellation check; instead each value is checked in
        // emitSessionStatusValue, so values that arrive after cancellation are ignored.
        core.setSessionStatusListener(status -> emitSessionStatusValue(emitter, status));
    }

    private static void emitSessionStatusValue(FlowableEmitter<TlsStatus> emitter, TlsStatus status) {
        if (!emitter.isCancelled()) {
            emitter.onNext(status);
        }
    }

    private void clearSessionStatusStream() throws Exception {
        sessionStatusStream = null;
    }

    public final Flowable<AuthenticationStatus> authenticationStatusStream() {
        if (authenticationStatusStream == null) {
            // Runs on the DESFire thread, unlike sessionStatusStream, which uses the TLS thread.
            authenticationStatusStream = Flowable.<AuthenticationStatus>create(emitter -> emitAuthenticationStatus(emitter), BackpressureStrategy.LATEST)
                    .distinctUntilChanged()
                    .subscribeOn(desfireScheduler)
                    .doOnCancel(() -> clearAuthenticationStatusStream())
                    .share();
        }
        return authenticationStatusStream;
    }

    private void emitAuthenticationStatus(FlowableEmitter<AuthenticationStatus> emitter) throws Exception {
        // Same pattern as emitSessionStatus: the listener is always registered, and cancellation
        // is checked per value.
        core.setAuthenticationStatusListener(status -> emitAuthenticationStatusValue(emitter, status));
    }

    private static void emitAuthenticationStatusValue(FlowableEmitter<AuthenticationStatus> emitter, AuthenticationStatus status) {
        if (!emitter.isCancelled()) {
            emitter.onNext(status);
        }
    }

    private void clearAuthenticationStatusStream() throws Exception {
        authenticationStatusStream = null;
    }

    /**
     * The Single succeeds only from inside the callback passed to core.openSession, with its int
     * mapped by StatusCode.of. If that callback never fires, the Single never completes.
     */
    public final Single<StatusCode> openSession(final byte[] deviceRootCaCert, final byte[] ssoRootCaCert) {
        return Single.<StatusCode>create(emitter -> runOpenSession(deviceRootCaCert, ssoRootCaCert, emitter))
                .subscribeOn(tlsScheduler);
    }

    private void runOpenSession(final byte[] deviceRootCaCert, final byte[] ssoRootCaCert, final SingleEmitter<StatusCode> emitter) throws Exception {
        core.openSession(deviceRootCaCert, ssoRootCaCert, value -> emitHandshakeResult(emitter, value));
    }

    private static void emitHandshakeResult(final SingleEmitter<StatusCode> emitter, int value) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(StatusCode.of(value));
        }
    }

    /**
     * The result arrives through the two-code callback of core.authenticate rather than as a
     * return value, so, as with openSession, the Single waits until that callback fires.
     */
    public final Single<AuthenticationStatus> authenticateDesfire(final byte[] keyId, final byte[] cardId, final byte[] cardDesfireChallenge) {
        return Single.<AuthenticationStatus>create(emitter -> runDesfireAuthentication(keyId, cardId, cardDesfireChallenge, emitter))
                .subscribeOn(desfireScheduler);
    }

    private void runDesfireAuthentication(final byte[] keyId, final byte[] cardId, final byte[] cardDesfireChallenge, final SingleEmitter<AuthenticationStatus> emitter) throws Exception {
        // The two codes from the callback are mapped separately and combined into one
        // AuthenticationStatus.
        core.authenticate(keyId, cardId, cardDesfireChallenge, (primaryCode, secondaryCode) -> emitAuthenticationResult(emitter, primaryCode, secondaryCode));
    }

    private static void emitAuthenticationResult(final SingleEmitter<AuthenticationStatus> emitter, final int primaryCode, final int secondaryCode) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(
                    AuthenticationStatus.of(
                            AuthenticationStatus.Status.fromCode(primaryCode),
                            AuthenticationStatus.ErrorCode.fromCode(secondaryCode)));
        }
    }

    /**
     * Runs on the TLS thread, so writes are ordered with ioInput, openSession and initialize; the
     * returned int is mapped by OperationResult.of.
     */
    public final Single<OperationResult> writeData(final byte[] data) {
        return Single.<OperationResult>create(emitter -> emitOperationResult(data, emitter))
                .subscribeOn(tlsScheduler);
    }

    private void emitOperationResult(final byte[] data, final SingleEmitter<OperationResult> emitter) throws Exception {
        final int result = core.writeData(data);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(OperationResult.of(result));
        }
    }

    /**
     * Emits true on every successful run; a failure in closeSession reaches the subscriber as
     * onError instead.
     */
    public final Single<Boolean> initialize() {
        return Single.<Boolean>create(emitter -> emitInitialize(emitter))
                .subscribeOn(tlsScheduler);
    }

    private void emitInitialize(SingleEmitter<Boolean> emitter) throws Exception {
        // The TLS thread is also used by writeData, openSession and ioInput,
        // so this init is serialized with them.
        core.closeSession();
        if (!emitter.isDisposed()) {
            emitter.onSuccess(true);
        }
    }

    /**
     * Resets the DESFire side on the DESFire thread, after any pending desfireInput or
     * authentication work; it does not touch the TLS session.
     */
    public final Single<Boolean> release() {
        return Single.<Boolean>create(emitter -> emitRelease(emitter))
                .subscribeOn(desfireScheduler);
    }

    private void emitRelease(SingleEmitter<Boolean> emitter) throws Exception {
        core.resetDesfire();
        if (!emitter.isDisposed()) {
            emitter.onSuccess(true);
        }
    }
}
