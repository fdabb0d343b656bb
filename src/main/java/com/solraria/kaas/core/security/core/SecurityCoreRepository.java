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

/**
 * Wraps the native security core in RxJava types, running each call on one of three single-thread
 * schedulers so native calls on a scheduler never overlap.
 */
public final class SecurityCoreRepository {
    private final JniSecurityCore core = new JniSecurityCore();
    // Shared streams are created lazily and dropped again when cancelled.
    private Flowable<AuthenticationStatus> serialNumberStream;
    private Flowable<TlsStatus> idStream;
    private Flowable<byte[]> sharedDeviceIdStream;
    private Flowable<byte[]> tlsStream;
    private Flowable<byte[]> desfireStream;

    // Each native channel runs on its own single thread.
    private final Scheduler jniScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni")));
    private final Scheduler tlsScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni-tls")));
    private final Scheduler desfireScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new RxThreadFactory("kaas-jni-desfire")));

    public final Single<BytePair> getKeypair() {
        // The native call runs on subscribe, on the JNI thread.
        return Single.fromCallable(core::generateEccKey)
                .subscribeOn(jniScheduler);
    }

    public final Single<byte[]> computeSharedDeviceId(final byte[] devicePublicKey, final byte[] phonePrivateKey) {
        return Single.<byte[]>create(emitter -> deriveSharedDeviceId(devicePublicKey, phonePrivateKey, emitter))
                .subscribeOn(jniScheduler);
    }

    /**
     * The result is dropped if the subscriber disposed while the native call ran; an exception
     * thrown by the native call becomes onError.
     */
    private void deriveSharedDeviceId(final byte[] p192, final byte[] p256, final SingleEmitter<byte[]> emitter) throws Exception {
        final byte[] sharedDeviceId = core.signData(p192, p256);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(sharedDeviceId);
        }
    }

    public final Single<ReturnCode> encodeCommand(final byte[] lenc, final byte[] leic, final byte[] sharedDeviceId) {
        return Single.<ReturnCode>create(emitter -> emitEncodedCommand(lenc, leic, sharedDeviceId, emitter))
                .subscribeOn(jniScheduler);
    }

    private void emitEncodedCommand(final byte[] lenc, final byte[] leic, final byte[] sharedDeviceId, final SingleEmitter<ReturnCode> emitter) throws Exception {
        final int encodedCommand = core.verifySignature(lenc, leic, sharedDeviceId);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(ReturnCode.of(encodedCommand));
        }
    }

    public final Flowable<byte[]> sharedDeviceIdStream() {
        if (sharedDeviceIdStream == null) {
            // DROP discards events that arrive while the downstream has no outstanding request, so
            // a slow consumer loses values rather than buffering them.
            sharedDeviceIdStream = Flowable.<byte[]>create(emitter -> emitSharedDeviceId(emitter), BackpressureStrategy.DROP)
                    .subscribeOn(tlsScheduler)
                    .doOnCancel(() -> clearSharedDeviceIdStream())
                    .share();
        }
        // The same shared instance is returned to every caller until the last subscriber cancels
        // and the field is reset.
        return sharedDeviceIdStream;
    }

    private void emitSharedDeviceId(FlowableEmitter<byte[]> emitter) throws Exception {
        if (!emitter.isCancelled()) {
            // Registering the listener is the only work done on subscribe; events arrive later on
            // whatever thread the native side calls back on.
            core.setIoOutputListener(emitter::onNext);
        }
    }

    private void clearSharedDeviceIdStream() throws Exception {
        sharedDeviceIdStream = null;
    }

    public final Flowable<byte[]> desfireStream() {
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
            // Shares the TLS thread with sharedDeviceIdStream, so its subscribe work is serialized
            // with initialize and the id and serial-number calls.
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

    public final Single<BufferStatus> requestSerialNumber(final byte[] auth) {
        return Single.<BufferStatus>create(emitter -> emitBufferStatus(auth, emitter))
                .subscribeOn(tlsScheduler);
    }

    private void emitBufferStatus(final byte[] auth, final SingleEmitter<BufferStatus> emitter) throws Exception {
        final int serialNumberHandle = core.ioInput(auth);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(BufferStatus.of(serialNumberHandle));
        }
    }

    public final Single<IoStatus> encodeDesfireCommand(final byte[] command) {
        return Single.<IoStatus>create(emitter -> emitDesfireCommand(command, emitter))
                .subscribeOn(desfireScheduler);
    }

    private void emitDesfireCommand(final byte[] command, final SingleEmitter<IoStatus> emitter) throws Exception {
        final int encodedCommandHandle = core.desfireInput(command);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(IoStatus.of(encodedCommandHandle));
        }
    }

    public final Single<TlsStatus> fetchId() {
        // The native read runs on subscribe, on the TLS thread.
        return Single.fromCallable(core::getSessionStatus)
                .subscribeOn(tlsScheduler);
    }

    public final Flowable<TlsStatus> idStream() {
        if (idStream == null) {
            // LATEST keeps only the newest undelivered state, and distinctUntilChanged then
            // suppresses repeats of an equal state.
            idStream = Flowable.<TlsStatus>create(emitter -> emitId(emitter), BackpressureStrategy.LATEST)
                    .distinctUntilChanged()
                    .subscribeOn(tlsScheduler)
                    .doOnCancel(() -> clearIdStream())
                    .share();
        }
        return idStream;
    }

    private void emitId(FlowableEmitter<TlsStatus> emitter) throws Exception {
        // The cancellation check sits inside the callback, so a listener left registered after
        // cancel forwards nothing.
        core.setSessionStatusListener(id -> emitIdValue(emitter, id));
    }

    private static void emitIdValue(FlowableEmitter<TlsStatus> emitter, TlsStatus id) {
        if (!emitter.isCancelled()) {
            emitter.onNext(id);
        }
    }

    private void clearIdStream() throws Exception {
        idStream = null;
    }

    public final Flowable<AuthenticationStatus> serialNumberStream() {
        if (serialNumberStream == null) {
            // Runs on the DESFire thread, unlike idStream, which uses the TLS thread.
            serialNumberStream = Flowable.<AuthenticationStatus>create(emitter -> emitSerialNumber(emitter), BackpressureStrategy.LATEST)
                    .distinctUntilChanged()
                    .subscribeOn(desfireScheduler)
                    .doOnCancel(() -> clearSerialNumberStream())
                    .share();
        }
        return serialNumberStream;
    }

    private void emitSerialNumber(FlowableEmitter<AuthenticationStatus> emitter) throws Exception {
        core.setAuthenticationStatusListener(command -> emitSerialNumberValue(emitter, command));
    }

    private static void emitSerialNumberValue(FlowableEmitter<AuthenticationStatus> emitter, AuthenticationStatus command) {
        if (!emitter.isCancelled()) {
            emitter.onNext(command);
        }
    }

    private void clearSerialNumberStream() throws Exception {
        serialNumberStream = null;
    }

    public final Single<StatusCode> computeSerialNumber(final byte[] device, final byte[] phone) {
        return Single.<StatusCode>create(emitter -> runSerialNumberComputation(device, phone, emitter))
                .subscribeOn(tlsScheduler);
    }

    private void runSerialNumberComputation(final byte[] device, final byte[] phone, final SingleEmitter<StatusCode> emitter) throws Exception {
        // The result comes through a callback, so the Single completes only when the native side
        // invokes it; if it never does, the Single never emits.
        core.openSession(device, phone, value -> emitSerialNumberInt(emitter, value));
    }

    private static void emitSerialNumberInt(final SingleEmitter<StatusCode> emitter, int value) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(StatusCode.of(value));
        }
    }

    public final Single<AuthenticationStatus> computeCommand(final byte[] command, final byte[] token, final byte[] serialNumber) {
        return Single.<AuthenticationStatus>create(emitter -> runCommandComputation(command, token, serialNumber, emitter))
                .subscribeOn(desfireScheduler);
    }

    private void runCommandComputation(final byte[] command, final byte[] token, final byte[] serialNumber, final SingleEmitter<AuthenticationStatus> emitter) throws Exception {
        // The two codes from the callback are mapped separately and combined into one
        // AuthenticationStatus.
        core.authenticate(command, token, serialNumber, (primaryCode, secondaryCode) -> emitCommand(emitter, primaryCode, secondaryCode));
    }

    private static void emitCommand(final SingleEmitter<AuthenticationStatus> emitter, final int primaryCode, final int secondaryCode) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(
                    AuthenticationStatus.of(
                            AuthenticationStatus.Status.fromCode(primaryCode),
                            AuthenticationStatus.ErrorCode.fromCode(secondaryCode)));
        }
    }

    public final Single<OperationResult> computeId(final byte[] device) {
        return Single.<OperationResult>create(emitter -> emitOperationResult(device, emitter))
                .subscribeOn(tlsScheduler);
    }

    private void emitOperationResult(final byte[] device, final SingleEmitter<OperationResult> emitter) throws Exception {
        final int id = core.writeData(device);
        if (!emitter.isDisposed()) {
            emitter.onSuccess(OperationResult.of(id));
        }
    }

    public final Single<Boolean> initialize() {
        return Single.<Boolean>create(emitter -> emitInitialize(emitter))
                .subscribeOn(tlsScheduler);
    }

    private void emitInitialize(SingleEmitter<Boolean> emitter) throws Exception {
        // The TLS thread is also used by computeId, computeSerialNumber and requestSerialNumber,
        // so this init is serialized with them.
        core.closeSession();
        if (!emitter.isDisposed()) {
            emitter.onSuccess(true);
        }
    }

    public final Single<Boolean> release() {
        // The release runs on the DESFire thread, so it waits for any DESFire work already queued.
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
