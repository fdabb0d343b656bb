/*
 * Runs authentication of an RCK 2.0 BLE link as one reactive chain. authenticate casts the
 * connection and starts two background observers. It then returns a Single that syncs time, stops
 * with an error when a sync was needed but the internet was missing or bad, sends pending ECU
 * messages, reloads the virtual key, and opens a TLS session that is retried through user
 * authentication. The session result becomes an AuthenticationState, and each success replaces the
 * ecuSubscription field with a forwarder. revoke tears down the session, both observers and that
 * forwarder.
 */
package com.solraria.kaas.library.internal.authentication;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rcktwo.RckTwoBleConnection;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.exception.ble.KaaSBleTimeSyncException;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.ecu.EcuSyncResult;
import com.solraria.kaas.library.internal.ecu.EcuCommandReceiver;
import com.solraria.kaas.library.internal.ecu.EcuMessageSender;
import com.solraria.kaas.library.internal.timesync.TimeSync;
import com.solraria.kaas.library.internal.timesync.TimeSyncResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;

/**
 * Authenticates an RCK 2.0 connection in a fixed order: time sync, then a gate on its result, then
 * ECU message sync, then a TLS session, and on success a live ECU message forwarder.
 */
public final class RckTwoAuthenticationController implements AuthenticationController {

    /**
     * These collaborators are fixed at construction and shared by every authenticate call on this
     * instance.
     */
    private final EcuMessageSender ecuMessageSender;
    private final EcuCommandReceiver ecuCommandReceiver;
    private final TimeSync timeSync;
    private final SecurityController securityController;
    private final VirtualKeyRepository virtualKeyRepository;
    private final VirtualKeyPrivate virtualKeyPrivate;

    /**
     * Read from the KAAS.shared singleton in the constructor, not passed in, so it holds whatever
     * that singleton returned at construction time; when it is absent, UserAuthRetryHandler fails
     * the session with the original auth error instead of prompting.
     */
    private final UserAuthenticationController userAuthController;

    /**
     * Null until the first successful authentication, then replaced on each later success and
     * disposed by revoke; no reference reaches the caller.
     */
    private Disposable ecuSubscription;

    public RckTwoAuthenticationController(EcuMessageSender ecuMessageSender,
                                          EcuCommandReceiver ecuCommandReceiver,
                                          TimeSync timeSync,
                                          SecurityController securityController,
                                          VirtualKeyRepository virtualKeyRepository,
                                          VirtualKeyPrivate virtualKeyPrivate) {
        this.ecuMessageSender = ecuMessageSender;
        this.ecuCommandReceiver = ecuCommandReceiver;
        this.timeSync = timeSync;
        this.securityController = securityController;
        this.userAuthController = KAAS.shared.getUserAuthenticationController();
        this.virtualKeyRepository = virtualKeyRepository;
        this.virtualKeyPrivate = virtualKeyPrivate;
    }

    /**
     * Throws ClassCastException at call time, before any Single exists, when the connection is not
     * an RckTwoBleConnection.
     */
    @Override
    public Single<AuthenticationState> authenticate(KaasBleConnection connection) {
        // Passed down to the TLS step, whose doOnSubscribe stamps it; it stays empty until that
        // step is subscribed.
        AtomicReference<DateTime> syncStart = new AtomicReference<>();
        final RckTwoBleConnection rckTwoBleConnection = (RckTwoBleConnection) connection;

        final TransferService transferService = rckTwoBleConnection.getTransferService();
        final AuthService authService = rckTwoBleConnection.getAuthService();

        // these calls run outside of the returned pipeline, which does not wait for them
        ecuCommandReceiver.start(transferService, virtualKeyPrivate);
        timeSync.startObserving(transferService, virtualKeyPrivate);

        // Holds the subscribe time of the time sync so its duration can be logged; each step keeps
        // its own reference so the timings do not overwrite each other.
        AtomicReference<DateTime> syncRef = new AtomicReference<>();

        // Each step is chained with flatMap, so a step starts only after the previous Single
        // succeeds; any error skips every later step, including the final doOnSuccess that starts
        // the forwarder.
        return timeSync.synchronize(transferService, virtualKeyPrivate)   // sync time (RCK 2.0)
                .doOnSubscribe(startTimeSync(syncRef))
                .doOnSuccess(logTimeSync(syncRef))
                .flatMap(syncState -> syncEcuMessages(transferService, authService, syncStart, syncState))
                .doOnSuccess(sendEcuMessages(transferService));
    }

    /**
     * Only the two no-internet and bad-internet results abort; any other TimeSyncResult goes on to
     * ECU sync. The KaaSBleTimeSyncException is built through a supplier, only when the error is
     * delivered to a subscriber.
     */
    private SingleSource<AuthenticationState> syncEcuMessages(TransferService transferService,
                                                              AuthService authService,
                                                              AtomicReference<DateTime> syncStart,
                                                              TimeSyncResult syncState) throws Exception {
        switch (syncState) {
            case NEEDED_BUT_NO_INTERNET_CONNECTION: // intentional fall-through
            case NEEDED_BUT_BAD_INTERNET_CONNECTION:
                return Single.error(KaaSBleTimeSyncException::new);

            // every other state can be continued
            default:
                AtomicReference<DateTime> syncRef = new AtomicReference<>();

                // Sync ecu messages
                return ecuMessageSender.sendEcuMessages(transferService, virtualKeyPrivate)   // ECU message sync (RCK 2.0)
                        .doOnSubscribe(startEcuSync(syncRef))
                        .doOnSuccess(logEcuSync(syncRef))
                        .flatMap(state -> openTlsSessionWithKey(authService, syncStart, state));
        }
    }

    private SingleSource<AuthenticationState> openTlsSessionWithKey(AuthService authService,
                                                                    AtomicReference<DateTime> syncStart,
                                                                    EcuSyncResult state) throws Exception {
        // A failed ECU sync is only logged as a warning; authentication still goes on to the TLS
        // session.
        if (!state.isSuccessful()) {
            Plop.w("Impossible to synchronize some ecu messages");
        }
        // The TLS timer is stamped when this repository Single is subscribed, so the logged TLS
        // duration includes the key lookup as well as the session handshake and any
        // user-authentication retries.
        return virtualKeyRepository.getVirtualKey(virtualKeyPrivate.getId(),
                virtualKeyPrivate.isFlagClientDevicePublicKeyOnline())
                .flatMap(virtualKey -> openTlsSession(authService, securityController, userAuthController, virtualKey))
                .doOnSubscribe(startTlsSession(syncStart))
                .doOnSuccess(logTlsSession(syncStart));
    }

    @NonNull
    private static Consumer<? super Disposable> startTlsSession(AtomicReference<DateTime> syncStart) {
        return d -> syncStart.set(DateTime.now());
    }

    @NonNull
    private static Consumer<? super AuthenticationState> logTlsSession(AtomicReference<DateTime> syncStart) {
        return state -> Plop.d("[SPEED] [TLS SESSION] [%s]", Utils.parseToIntervalTime(syncStart.get(), DateTime.now()));
    }

    static private SingleSource<AuthenticationState> openTlsSession(AuthService authService,
                                                                    SecurityController securityController,
                                                                    UserAuthenticationController userAuthController,
                                                                    VirtualKeyPrivate vkp) throws Exception {
        // retryWhen resubscribes openSession each time the handler emits, which happens after the
        // user confirms authentication. Any other error, a refused prompt or a prompt timeout ends
        // this Single with an error.
        return securityController.openSession(new TlsCommunicationImpl(authService), vkp, false)
                .retryWhen(new UserAuthRetryHandler(userAuthController))
                .map(RckTwoAuthenticationController::toAuthenticationState);
    }

    /**
     * Any SessionResult other than INVALID_KEY, TLS_ALERT and SUCCESSFUL maps to ERROR_UNKNOWN.
     */
    private static AuthenticationState toAuthenticationState(SecurityController.SessionResult result) throws Exception {
        switch (result) {
            case INVALID_KEY:   // intentional fall-through
            case TLS_ALERT:
                return AuthenticationState.AUTHENTICATION_FAILED;

            case SUCCESSFUL:
                return AuthenticationState.SUCCESSFUL;
            default:
                return AuthenticationState.ERROR_UNKNOWN;
        }
    }

    /**
     * Runs only for a successful state; a second successful authenticate disposes the earlier
     * subscription before it replaces it.
     */
    private Consumer<? super AuthenticationState> sendEcuMessages(TransferService transferService) {
        return authState -> {
            if (authState.isSuccessful()) {
                // start listening to ecu messages to send it to the vehicle
                if (ecuSubscription != null) {
                    ecuSubscription.dispose();
                }
                // Every non-empty batch from the observer triggers a full sendEcuMessages pass.
                // Because flatMap is used, passes can overlap when batches arrive faster than they
                // finish.
                ecuSubscription = ecuMessageSender.observeEcuMessages(virtualKeyPrivate)            // ECU State sync (RCK 2.0)
                        .flatMap(states -> {
                            if (!states.isEmpty()) {
                                Plop.d("New ecu messages received");
                                return this.ecuMessageSender.sendEcuMessages(transferService, virtualKeyPrivate) // ECU message sync (RCK 2.0)
                                        .toFlowable();
                            } else {
                                // An empty batch is reported as a successful sync without
                                // contacting the vehicle.
                                return Flowable.just(new EcuSyncResult(true));
                            }
                        })
                        .subscribe(state -> Plop.d("Ecu messages successfully = %s sent to RCK2 ", state.isSuccessful()),
                                e -> Plop.e(e, "An unexpected error occurred while ecu messages were retrieved"));
            }
        };
    }

    /**
     * Each start helper stamps its reference on subscription, and the matching log helper prints
     * the time from that stamp to success. For example, a stamp followed 350 ms later by success
     * logs those 350 ms as formatted by Utils.parseToIntervalTime.
     */
    @NonNull
    private static Consumer<? super Disposable> startEcuSync(AtomicReference<DateTime> syncStart) {
        return d -> syncStart.set(DateTime.now());
    }

    @NonNull
    private static Consumer<? super EcuSyncResult> logEcuSync(AtomicReference<DateTime> syncStart) {
        return state -> Plop.d("[SPEED] [ECU MSG SYNC] [%s]", Utils.parseToIntervalTime(syncStart.get(), DateTime.now()));
    }

    @NonNull
    private static Consumer<? super TimeSyncResult> logTimeSync(AtomicReference<DateTime> syncStart) {
        return state -> Plop.d("[SPEED] [TIME SYNC] [%s]", Utils.parseToIntervalTime(syncStart.get(), DateTime.now()));
    }

    @NonNull
    private static Consumer<? super Disposable> startTimeSync(AtomicReference<DateTime> syncStart) {
        return d -> syncStart.set(DateTime.now());
    }

    @Override
    public void revoke() {
        // Closes the session first, then stops the two observers started in authenticate, then the
        // forwarder. The field keeps the disposed reference, which the next success disposes again
        // before replacing it.
        securityController.closeSession();
        ecuCommandReceiver.stop();
        timeSync.stopObserving();

        if (ecuSubscription != null) {
            ecuSubscription.dispose();
        }
    }

}
