/*
 * Bridges the security interface to key storage, a signing core, a TLS session handler and a
 * DESFire handler, turning their results into the interface's enum states. Key pairs come from
 * keyManager.fetchCredentials: the first element feeds signing, handshakes and DESFire
 * authentication, and the second holds the PEM public key. The decrypted TLS stream is bridged
 * once into tlsDataProcessor after a successful openSession, and closeSession tears that bridge
 * down. Overlapping DESFire authentications share one cached key pair through the keyMaterial and
 * keyMaterialFlowable fields, which a later call or a delayed task clears.
 */
package com.solraria.kaas.core.security.provider;

import android.content.Context;
import android.util.Base64;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireCommunication;
import com.solraria.kaas.core.security.DesfireWriteDataRequest;
import com.solraria.kaas.core.security.DesfireWriteDataResponse;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsState;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.core.security.Utils;
import com.solraria.kaas.core.security.channel.PrefixedCommandChannel;
import com.solraria.kaas.core.security.core.SecurityCoreRepository;
import com.solraria.kaas.core.security.core.TlsStatus;
import com.solraria.kaas.core.security.data.BytePair;
import com.solraria.kaas.core.security.data.provider.SecurityComponentHolder;
import com.solraria.kaas.core.security.provider.desfire.DesfireSessionHandler;
import com.solraria.kaas.core.security.provider.tls.TlsSessionHandler;
import com.solraria.kaas.core.security.provider.storage.SecureStoreCleaner;
import com.solraria.kaas.core.security.provider.vault.Vault;
import com.solraria.kaas.logging.Plop;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public final class EcuSecurityController extends AbstractSecurityController {
    /**
     * Key material fetches for DESFire subscribe on this one-thread scheduler, so overlapping
     * fetch starts run one after another.
     */
    private Scheduler sessionScheduler = Schedulers.single();

    @Inject
    TlsSessionHandler tlsManager;
    @Inject
    DesfireSessionHandler desfireManager;
    @Inject
    SecurityProvider keyManager;
    @Inject
    SecurityCoreRepository securityCore;
    @Inject
    SecureStoreCleaner sessionInitializer;

    /**
     * A PublishProcessor keeps no history, so subscribers of tlsDataReceived see only data that
     * arrives after they subscribe.
     */
    private PublishProcessor<UnencryptedData> tlsDataProcessor = PublishProcessor.create();
    private PublishProcessor<UnencryptedData> desfireDataProcessor = PublishProcessor.create();

    /**
     * Non-null while decrypted TLS data is being forwarded; it guards against a second forwarding
     * subscription.
     */
    private Disposable messageSubscription;
    /**
     * Shared, replaying source of one key pair while a DESFire fetch is pending or cached; null
     * means the next call starts a new fetch.
     */
    private Flowable<BytePair> keyMaterialFlowable;
    /**
     * Key pair kept after a fetch until an authentication uses it or the delayValue/delayUnit
     * timer drops it.
     */
    private BytePair keyMaterial;
    /**
     * The setId flag from the last openSession, so updateTlsCommunication passes the same flag to
     * the rebuilt PrefixedCommandChannel.
     */
    private boolean setIdEnabled = true;

    /**
     * The zero-second default holds only until the constructor overwrites it with the retrieval
     * delay.
     */
    private Integer delayValue = 0;
    private TimeUnit delayUnit = TimeUnit.SECONDS;

    public EcuSecurityController(
            final Context context,
            final int tlsHandshakeTimeoutValue,
            final TimeUnit tlsHandshakeTimeoutUnit,
            final int tlsWriteRetryCount,
            final int tlsWriteRetryDelayValue,
            final TimeUnit tlsWriteRetryDelayUnit,
            final int keyMaterialRetrievalDelayValue,
            final TimeUnit keyMaterialRetrievalDelayUnit
    ) {
        // Injection must come first, because every statement below uses injected fields that are
        // null until then.
        SecurityComponentHolder.getComponent().inject(this);
        // Each new controller wipes stored keys before any session or fetch can run.
        sessionInitializer.clearStoredKeys();
        tlsManager.setHandshakeTimeout(tlsHandshakeTimeoutValue, tlsHandshakeTimeoutUnit);
        tlsManager.setRetryPolicy(tlsWriteRetryCount, tlsWriteRetryDelayValue, tlsWriteRetryDelayUnit);
        this.delayValue = keyMaterialRetrievalDelayValue;
        this.delayUnit = keyMaterialRetrievalDelayUnit;
    }

    @Override
    public Single<InitResult> initProvider(final boolean forceRegeneration) {
        // The initialized value is ignored: a fetch with false always follows, and its pair
        // decides between SUCCESSFUL and ERROR_NOT_HARDWARE_BACKED.
        return keyManager.initialize(forceRegeneration)
                .flatMap(initialized -> keyManager.fetchCredentials(false))
                .map(fetchedKeyMaterial -> {
                    return fetchedKeyMaterial != null ? InitResult.SUCCESSFUL : InitResult.ERROR_NOT_HARDWARE_BACKED;
                });
    }

    /**
     * Signs with the first element of the fetched pair; a failure from the fetch or the core fails
     * the returned Single.
     */
    @Override
    public Single<byte[]> signData(final boolean forceRegeneration, final byte[] data) {
        // The flag is flipped for fetchCredentials: forceRegeneration=true passes false.
        return Single.just(forceRegeneration)
                .flatMap(fetchForceRegeneration -> keyManager.fetchCredentials(!fetchForceRegeneration))
                .map(BytePair::getFirst)
                .flatMap(key -> securityCore.signData(data, key));
    }

    @Override
    public Single<Boolean> verifyData(final byte[] data, final byte[] signature, final byte[] publicKey) {
        return securityCore.verifySignature(data, signature, publicKey)
                .map(verifyResult -> {
                    // Only code 0 counts as valid; -1, -2 and any other code all yield false, so
                    // callers can't tell the reasons apart.
                    switch (verifyResult.getCode()) {
                        case 0:
                            return true;
                        case -1:
                        case -2:
                        default:
                            return false;
                    }
                });
    }

    @Override
    public Flowable<TlsState> tlsStateChanged() {
        // Enums are matched by name; a core value whose name is missing from the TlsState enums
        // makes valueOf throw and ends this stream with an error.
        return securityCore.sessionStatusStream()
                .map(tlsStatus -> TlsState.build(
                        TlsState.SessionState.valueOf(tlsStatus.getState().name()),
                        TlsState.AlertLevel.valueOf(tlsStatus.getLevel().name()),
                        TlsState.AlertDescription.valueOf(tlsStatus.getDescription().name())
                ));
    }

    @Override
    public Flowable<DesfireAuthenticationState> desfireAuthenticationStateChanged() {
        // Same name-based mapping as the TLS stream; an unmatched status or error name ends the
        // stream with an error.
        return securityCore.authenticationStatusStream()
                .map(desfireStatus -> DesfireAuthenticationState.build(
                        DesfireAuthenticationState.AuthenticationStatus.valueOf(desfireStatus.getStatus().name()),
                        DesfireAuthenticationState.AuthenticationError.valueOf(desfireStatus.getError().name())
                ));
    }

    @Override
    public Single<TlsState> getTlsState() {
        // Same name-based mapping as tlsStateChanged, but for a single snapshot.
        return securityCore.getSessionStatus()
                .map(tlsStatus -> TlsState.build(
                        TlsState.SessionState.valueOf(tlsStatus.getState().name()),
                        TlsState.AlertLevel.valueOf(tlsStatus.getLevel().name()),
                        TlsState.AlertDescription.valueOf(tlsStatus.getDescription().name())
                ));
    }

    @Override
    public Single<OperationResult> tlsWriteData(byte[] data) {
        // The state is read before writing, and a session that isn't OPEN returns
        // TLS_SESSION_CLOSED without calling writeData.
        return tlsManager.getSessionState()
                .flatMap(tlsStatus -> {
                    if (tlsStatus.getState() == TlsStatus.SessionState.OPEN) {
                        return tlsManager.writeData(data)
                                .map(tlsWriteResult -> {
                                    if (tlsWriteResult.isSuccess()) {
                                        return OperationResult.SUCCESSFUL;
                                    } else {
                                        // A failed write gives ERROR_UNKNOWN; no other detail from
                                        // the write result is passed on.
                                        return OperationResult.ERROR_UNKNOWN;
                                    }
                                });

                    } else {
                        return Single.just(OperationResult.TLS_SESSION_CLOSED);
                    }
                });
    }

    @Override
    public Flowable<UnencryptedData> tlsDataReceived() {
        // The same processor instance is returned on every call, so all callers share one stream.
        return tlsDataProcessor;
    }

    @Override
    public Flowable<UnencryptedData> desfireDataReceived(final VirtualKeyPrivate vkData) {
        return desfireDataProcessor;
    }

    @Override
    public void reset() {
        // Delegates to the key manager only; open TLS or DESFire sessions are not closed here.
        keyManager.reset();
    }

    @Override
    public Single<SessionResult> openSession(final TlsCommunication tlsCommunication, final VirtualKeyPrivate vkData, final boolean setId) {
        // Stored before the fetch, so a later updateTlsCommunication uses this flag even if the
        // handshake fails.
        setIdEnabled = setId;
        // A missing shared device key reaches the handshake as null instead of being decoded.
        final byte[] serverPublicKey = vkData.getSharedDevicePublicKey() != null ? Base64.decode(vkData.getSharedDevicePublicKey(), Base64.DEFAULT) : null;

        // Passes the inverse of isFlagClientDevicePublicKeyOnline, so false gives
        // fetchCredentials(true).
        return keyManager.fetchCredentials(!vkData.isFlagClientDevicePublicKeyOnline())
                .flatMap(idKeyMaterial -> tlsManager.performHandshake(
                        idKeyMaterial.getFirst(),
                        serverPublicKey,
                        new PrefixedCommandChannel(
                                tlsCommunication,
                                setId,
                                slotId(vkData)
                        )
                ))
                .doOnSuccess(handshakeResult -> {
                    // Subscribes once only: later successful handshakes reuse the existing
                    // subscription until closeSession or an error of the stream clears it.
                    if (handshakeResult.isSuccess() && messageSubscription == null) {
                        // Each decrypted payload is wrapped in UnencryptedData and pushed to
                        // tlsDataProcessor.
                        messageSubscription = tlsManager.observeData()
                                .map(UnencryptedData::new)
                                .subscribe(tlsDataProcessor::onNext, throwable -> {
                                    Plop.e(throwable, "Error receiving TLS data");
                                    messageSubscription = null;
                                });
                    }
                })
                .map(handshakeResult -> {
                    // Codes not listed, such as -1, fall to ERROR_UNKNOWN; the subscription above
                    // depends on the handler's success flag, not on this code.
                    switch (handshakeResult.getCode()) {
                        case 0:
                            return SessionResult.SUCCESSFUL;
                        case -2:
                            return SessionResult.INVALID_KEY;
                        case -3:
                            return SessionResult.TLS_ALERT;
                        default:
                            return SessionResult.ERROR_UNKNOWN;
                    }
                });
    }

    @Override
    public void updateTlsCommunication(final TlsCommunication tlsCommunication, final VirtualKeyPrivate vkData) {
        // Swaps the channel of the running session, rebuilding it with the stored setId flag and
        // the current slot.
        tlsManager.attachSession(new PrefixedCommandChannel(
                tlsCommunication,
                setIdEnabled,
                slotId(vkData)
        ));
    }

    @Override
    public Single<DesfireAuthenticationState> startDesfireAuthentication(final DesfireCommunication desfireCommunication, final VirtualKeyPrivate vkData, final byte[] message) {
        // The serial number is narrowed to int and split into the four bytes of the write request.
        byte[] serialNumberBytes = Utils.intToByteArray((int)vkData.getSerialNumber(), 4);
        Single<DesfireWriteDataResponse> writeResponse = desfireCommunication.writeData(DesfireWriteDataRequest.build(serialNumberBytes[0], serialNumberBytes[1], serialNumberBytes[2], serialNumberBytes[3]));
        // Snapshots the fields so the checks below see one consistent value even if the delayed
        // clear nulls them meanwhile.
        BytePair keyMaterial = this.keyMaterial;
        Flowable<BytePair> keyMaterialFlowable = this.keyMaterialFlowable;
        // Cached pair path: authenticate at once and clear both cache fields when that attempt
        // ends, by success or by error.
        if(keyMaterial != null) {
            return Single.just(keyMaterial)
                    .flatMap(new Function<BytePair, SingleSource<DesfireAuthenticationState>>() {
                        @Override
                        public SingleSource<DesfireAuthenticationState> apply(BytePair keyMaterial) throws Exception {
                            return authenticate(desfireCommunication, vkData, message, writeResponse, keyMaterial).doOnTerminate(new Action() {
                                @Override
                                public void run() throws Exception {
                                    EcuSecurityController.this.keyMaterial = null;
                                    EcuSecurityController.this.keyMaterialFlowable = null;
                                }
                            });
                        }
                    });
        }
        else if(keyMaterialFlowable == null) {
            // Shared key material source; the cached copy is dropped after the configured delay
            keyMaterialFlowable = this.keyMaterialFlowable = Flowable.create(new FlowableOnSubscribe<BytePair>() {
                @Override
                public void subscribe(FlowableEmitter<BytePair> emitter) throws Exception {
                    // The emitter only emits and fails and never completes; replay(1) keeps the
                    // last pair, and refCount lets concurrent callers share one fetch.
                    keyManager.fetchCredentials(!vkData.isFlagClientDevicePublicKeyOnline())
                            .doOnSuccess(new Consumer<BytePair>() {
                                @Override
                                public void accept(BytePair keyMaterial) throws Exception {
                                    // Skips emitting once all subscribers have cancelled, for
                                    // example when the caller disposed before the fetch returned.
                                    if(!emitter.isCancelled()) {
                                        emitter.onNext(keyMaterial);
                                    }
                                }
                            }).subscribe(new Consumer<BytePair>() {
                        @Override
                        public void accept(BytePair keyMaterial) throws Exception {
                            Plop.i("KeyMaterial retrieved");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Plop.e(throwable, "Error retrieving keyMaterial");
                            // Errors reach waiting callers through the emitter; replay also hands
                            // the error to later subscribers of the same source until the cache is
                            // cleared.
                            if(!emitter.isCancelled()) {
                                emitter.onError(throwable);
                            }
                        }
                    });
                }
            }, BackpressureStrategy.LATEST).replay(1).refCount().subscribeOn(sessionScheduler);

            // This background subscriber stores the pair for the cached-pair path. After
            // delayValue/delayUnit it clears both fields; delay runs on the computation scheduler
            // by default, and a delay of 0 clears the pair almost at once.
            keyMaterialFlowable.map(new Function<BytePair, BytePair>() {
                @Override
                public BytePair apply(BytePair keyMaterial) throws Exception {
                    EcuSecurityController.this.keyMaterial = keyMaterial;

                    return EcuSecurityController.this.keyMaterial;
                }
            }).delay(delayValue, delayUnit).doOnNext(new Consumer<BytePair>() {
                @Override
                public void accept(BytePair keyMaterial) throws Exception {
                    // Clears the cache even if no authentication used it, so a pair is not kept
                    // past the delay.
                    EcuSecurityController.this.keyMaterial = null;
                    EcuSecurityController.this.keyMaterialFlowable = null;
                }
            }).subscribe(new Consumer<BytePair>() {
                @Override
                public void accept(BytePair keyMaterial) throws Exception {
                    Plop.d("keyMaterial deleted");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Fetch errors also end up here, since they travel through the same shared
                    // source.
                    Plop.e("Error deleting keyMaterial");
                }
            });
        }

        // The last key material is replayed, so this gets it even when the fetch ended first;
        // a failed fetch fails this Single.
        return keyMaterialFlowable.firstOrError().flatMap(new Function<BytePair, SingleSource<DesfireAuthenticationState>>() {
            @Override
            public SingleSource<DesfireAuthenticationState> apply(BytePair keyMaterial) throws Exception {
                // Clears the cache only on success; after a failure the pair and source stay for
                // the next call until the delayed clear runs.
                return authenticate(desfireCommunication, vkData, message, writeResponse, keyMaterial)
                        .doOnSuccess(new Consumer<DesfireAuthenticationState>() {
                            @Override
                            public void accept(DesfireAuthenticationState desfireAuthenticationState) throws Exception {
                                EcuSecurityController.this.keyMaterial = null;
                                EcuSecurityController.this.keyMaterialFlowable = null;
                            }
                        });
            }
        });
    }

    /**
     * Runs the serial-number write and the DESFire authentication together. The write response is
     * discarded and only the authentication state returned, while an error from either fails the
     * result. The shared device public key must be set here, as it is decoded without a null
     * check.
     */
    private Single<DesfireAuthenticationState> authenticate(DesfireCommunication desfireCommunication, VirtualKeyPrivate vkData, byte[] message, Single<DesfireWriteDataResponse> writeResponse, BytePair keyMaterial) {
        return Single.zip(writeResponse,
                desfireManager.authenticate(Base64.decode(vkData.getSharedDevicePublicKey().getBytes(), Base64.DEFAULT), keyMaterial.getFirst(), message, desfireCommunication),
                new BiFunction<DesfireWriteDataResponse, DesfireAuthenticationState, DesfireAuthenticationState>() {
                    @Override
                    public DesfireAuthenticationState apply(DesfireWriteDataResponse desfireWriteDataResponse, DesfireAuthenticationState desfireAuthenticationState) throws Exception {
                        return desfireAuthenticationState;
                    }
                });
    }

    @Override
    public void setKeyStoreDurationDelayForTest(final int seconds) {
        // Forwards the key storage delay to the key manager; this is separate from delayValue,
        // which only times the DESFire key pair cache.
        keyManager.setDelaySeconds(seconds);
    }

    @Override
    public void resetDesfireAuthentication() {
        // Closes the DESFire handler only; cached key material stays until it is used or its delay
        // passes.
        desfireManager.close();
    }

    @Override
    public void closeSession() {
        // Disposing first stops data forwarding before the TLS handler closes, and nulling lets
        // the next successful openSession subscribe again.
        if (messageSubscription != null) {
            messageSubscription.dispose();
            messageSubscription = null;
        }
        tlsManager.close();
    }

    @Override
    public Single<String> getPublicKey(boolean forceRegeneration) {
        // Returns the second element as text with the PEM header, the footer followed by a NUL,
        // and all newlines removed; for example header, AB, CD, footer and NUL on separate lines
        // become ABCD.
        return keyManager.fetchCredentials(!forceRegeneration)
                .map(BytePair::getSecond)
                .map(bytes -> new String(bytes, StandardCharsets.UTF_8)
                        .replace("-----BEGIN PUBLIC KEY-----\n", "")
                        .replace("\n-----END PUBLIC KEY-----\n\0", "")
                        .replace("\n", ""));
    }

    @Override
    public Single<Vault.VaultState> checkVaultState() {
        return keyManager.getVaultState();
    }

    private static byte slotId(final VirtualKeyPrivate vkData) {
        // A slot id that Utils.isNull reports as missing becomes 0; others keep their low 8 bits,
        // so 300 gives 44.
        return Utils.isNull(vkData.getSlotId()) ? 0 : vkData.getSlotId().byteValue();
    }
}
