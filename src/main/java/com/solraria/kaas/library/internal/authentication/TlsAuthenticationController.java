/*
 * Authenticates a BLE connection by chaining time synchronisation, a first ECU message sync and a
 * TLS session opened with the stored virtual key, then keeps forwarding new ECU messages while the
 * session lasts. authenticate starts the command receiver and builds the chain, and each stage
 * hands its result to the next through flatMap. Each stage's start time is kept in an
 * AtomicReference that is set on subscription and read on success to log its duration. After a
 * successful session, a long-lived subscription is stored in ecuMessageSubscription, which revoke
 * disposes as well as closing the session and stopping the receiver.
 */
package com.solraria.kaas.library.internal.authentication;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.ecu.EcuSyncResult;
import com.solraria.kaas.library.exception.ble.KaaSBleTimeSyncException;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.internal.ecu.EcuCommandReceiver;
import com.solraria.kaas.library.internal.ecu.EcuMessageSender;
import com.solraria.kaas.library.internal.timesync.TimeSync;
import com.solraria.kaas.library.internal.timesync.TimeSyncResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Named;

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;

public final class TlsAuthenticationController
        implements AuthenticationController {

    private final UserAuthenticationController userAuthenticationController;
    private final SecurityController securityController;
    private final EcuMessageSender ecuMessageSender;
    private final TimeSync timeSyncController;
    private final VirtualKeyRepository virtualKeyRepository;
    private final VirtualKeyPrivate virtualKeyPrivate;
    private final EcuCommandReceiver ecuCommandReceiver;

    private Disposable ecuMessageSubscription;

    /**
     * When true, authenticate never calls the time sync controller and treats the result as
     * SKIPPED.
     */
    private boolean skipTimeSync;

    public TlsAuthenticationController(EcuMessageSender ecuMessageSender,
                                       EcuCommandReceiver ecuCommandReceiver,
                                       @Named("RabbitTimeSynchronisationController") TimeSync timeSyncController,
                                       SecurityController securityController,
                                       VirtualKeyRepository virtualKeyRepository,
                                       VirtualKeyPrivate virtualKeyPrivate,
                                       boolean skipTimeSync) {
        this.ecuMessageSender = ecuMessageSender;
        this.ecuCommandReceiver = ecuCommandReceiver;
        this.timeSyncController = timeSyncController;

        this.securityController = securityController;
        // Read from the shared KAAS instance once, at construction, so a controller registered
        // later is not seen by this instance; a null value is handed on to SessionRetryHandler,
        // which then ends the retries on the first error.
        this.userAuthenticationController = KAAS.shared.getUserAuthenticationController();

        this.virtualKeyRepository = virtualKeyRepository;
        this.virtualKeyPrivate = virtualKeyPrivate;

        this.skipTimeSync = skipTimeSync;
    }

    @Override
    public final Single<AuthenticationState> authenticate(KaasBleConnection kaasBleConnection) {

        // Holds the TLS stage start time between markTlsStart and logTlsDuration.
        AtomicReference<DateTime> timeMarker = new AtomicReference<>();

        // Only the rabbit connection type is supported; any other KaasBleConnection fails this
        // cast with ClassCastException before any Single is returned.
        RabbitBleConnection bleConnection = (RabbitBleConnection) kaasBleConnection;

        TransferService transferService = bleConnection.getTransferService();
        AuthService authService = bleConnection.getAuthService();

        // Starts the ECU command receiver before the sync chain runs; revoke() stops it.
        ecuCommandReceiver.start(transferService, virtualKeyPrivate);

        AtomicReference<DateTime> timeSyncTimeMarker = new AtomicReference<>();

        Single<TimeSyncResult> timeSync = null;

        if (skipTimeSync) {
            // Logs a zero duration for the skipped stage, in the same speed log format as a real
            // sync.
            Plop.d("[SPEED] [TIME SYNC] [00:00.000]");

            timeSync = Single.just(TimeSyncResult.SKIPPED);

        } else {
            timeSync = timeSyncController.synchronize(transferService, virtualKeyPrivate)
                    .doOnSubscribe(d -> markTimeSyncStart(timeSyncTimeMarker, d))
                    .doOnSuccess(p -> logTimeSync(timeSyncTimeMarker, p));

        }

        // Nothing below runs until the returned Single is subscribed; ECU message forwarding
        // starts only after a result is produced, and only if that result is successful.
        return timeSync
                .flatMap(timeSyncState -> runAuthentication(transferService, authService, timeMarker, timeSyncState))
                .doOnSuccess(authenticationState -> startEcuMessageSync(transferService, authenticationState));
    }


    private SingleSource<AuthenticationState> runAuthentication(final TransferService transferService,
                                           final AuthService authService,
                                           final AtomicReference<DateTime> timeMarker,
                                           TimeSyncResult timeSyncState) throws Exception {

        // Only the two no-internet results abort with KaaSBleTimeSyncException; every other time
        // sync result, SKIPPED included, continues to the ECU message sync.
        switch (timeSyncState) {
            case NEEDED_BUT_NO_INTERNET_CONNECTION:
            case NEEDED_BUT_BAD_INTERNET_CONNECTION: {
                return Single.error(KaaSBleTimeSyncException::new);
            }
        }

        AtomicReference<DateTime> ecuMessageSyncTimeMarker = new AtomicReference<>();

        Single<EcuSyncResult> ecuMessageSyncSource = ecuMessageSender.sendEcuMessages(
                transferService,
                virtualKeyPrivate)
                .doOnSubscribe(d -> markEcuSyncStart(ecuMessageSyncTimeMarker, d))
                .doOnSuccess(p -> logEcuSyncDuration(ecuMessageSyncTimeMarker, p));

        // A failed ECU message sync only logs a warning in openTlsSessionWithKey; TLS is still
        // attempted.
        return ecuMessageSyncSource
                .flatMap(ecuSyncResult -> openTlsSessionWithKey(authService, timeMarker, ecuSyncResult));
    }

    private SingleSource<AuthenticationState> openTlsSessionWithKey(AuthService authService, AtomicReference<DateTime> timeMarker, EcuSyncResult ecuSyncResult) throws Exception {

        if (!ecuSyncResult.isSuccessful()) {
            Plop.w("Impossible to synchronize some ecu messages");
        }

        // Fetches the key by id from the repository, passing the online flag of the injected key,
        // instead of using the injected copy directly. The timing marker is set when this lookup
        // is subscribed, so the logged TLS duration includes the lookup.
        return virtualKeyRepository.getVirtualKey(virtualKeyPrivate.getId(),
                virtualKeyPrivate.isFlagClientDevicePublicKeyOnline())
                .flatMap(virtualKey -> openTlsSession(
                        authService,
                        securityController,
                        userAuthenticationController,
                        virtualKey))
                .doOnSubscribe(d -> markTlsStart(timeMarker, d))
                .doOnSuccess(p -> logTlsDuration(timeMarker, p));
    }


    private static SingleSource<AuthenticationState> openTlsSession(AuthService authService, SecurityController securityController,
                                               UserAuthenticationController userAuthenticationController,
                                               VirtualKeyPrivate virtualKey) throws Exception {

        TlsCommunicationImpl tlsCommunicationImpl = new TlsCommunicationImpl(authService);

        // Each session error goes through SessionRetryHandler. A user-not-authenticated error
        // prompts the user and resubscribes openSession on success, while any other error, or a
        // refused prompt, fails the whole authenticate Single.
        return securityController
                .openSession(tlsCommunicationImpl, virtualKey, true)
                .retryWhen(new SessionRetryHandler(userAuthenticationController))
                .map(TlsAuthenticationController::toAuthenticationState);
    }

    /**
     * INVALID_KEY and TLS_ALERT both become AUTHENTICATION_FAILED, and any result not listed here
     * becomes ERROR_UNKNOWN.
     */
    private static AuthenticationState toAuthenticationState(SecurityController.SessionResult result) throws Exception {

        switch (result) {
            case SUCCESSFUL:
                return AuthenticationController.AuthenticationState.SUCCESSFUL;
            case INVALID_KEY:
            case TLS_ALERT:
                return AuthenticationController.AuthenticationState.AUTHENTICATION_FAILED;
            default:
                return AuthenticationController.AuthenticationState.ERROR_UNKNOWN;
        }
    }

    private static void markTlsStart(AtomicReference<DateTime> timeMarker, Disposable disposable) throws Exception {
        timeMarker.set(new DateTime());
    }

    private static void logTlsDuration(AtomicReference<DateTime> timeMarker, AuthenticationState authenticationState) throws Exception {
        Plop.d("[SPEED] [TLS SESSION] [%s]", Utils.parseToIntervalTime(timeMarker.get(), new DateTime()));
    }

    private void startEcuMessageSync(final TransferService transferService, AuthenticationState authenticationState) throws Exception {

        // A failed or unknown state leaves ecuMessageSubscription as it was, so no new forwarding
        // starts.
        if (authenticationState.isSuccessful()) {

            // observeEcuMessages stays subscribed for the rest of the session. Any error reaching
            // logEcuMessageError terminates this subscription, and forwarding then stops until
            // authenticate runs again.
            ecuMessageSubscription = ecuMessageSender.observeEcuMessages(virtualKeyPrivate)
                    .flatMap(newEcuMessages -> sendNewEcuMessages(transferService, newEcuMessages))
                    .subscribe(
                            TlsAuthenticationController::logEcuMessagesSent,
                            TlsAuthenticationController::logEcuMessageError
                    );
        }
    }

    /**
     * The list is only checked for emptiness: a non-empty list triggers a full sendEcuMessages
     * call, while an empty one yields a successful result without any BLE traffic.
     */
    private Publisher<EcuSyncResult> sendNewEcuMessages(final TransferService transferService, List<?> newEcuMessages) throws Exception {

        if (!newEcuMessages.isEmpty()) {

            Plop.d("New Ecu messages received");

            return ecuMessageSender.sendEcuMessages(transferService, virtualKeyPrivate).toFlowable();
        }

        return Flowable.just(new EcuSyncResult(true));
    }

    private static void logEcuMessagesSent(EcuSyncResult ecuSyncResult) throws Exception {
        Plop.d("Ecu messages successfully = %s sent to ACCM/ACCM+", ecuSyncResult.isSuccessful());
    }

    private static void logEcuMessageError(Throwable throwable) throws Exception {
        Plop.e(throwable, "An unexpected error occurred while ecu messages were retrieved");
    }





    /**
     * Called on subscription, so the logged interval covers only the time from subscribing to the
     * synchronisation result.
     */
    private static void markTimeSyncStart(AtomicReference<DateTime> timeMarker, Disposable disposable) throws Exception {
        timeMarker.set(new DateTime());
    }

    private static void logTimeSync(AtomicReference<DateTime> timeMarker, TimeSyncResult timeSyncState) throws Exception {
        Plop.d("[SPEED] [TIME SYNC] [%s]", Utils.parseToIntervalTime(timeMarker.get(), new DateTime()));
    }



    private static void markEcuSyncStart(AtomicReference<DateTime> timeMarker, Disposable disposable) throws Exception {
        timeMarker.set(new DateTime());
    }

    private static void logEcuSyncDuration(AtomicReference<DateTime> timeMarker, EcuSyncResult ecuSyncState) throws Exception {
        Plop.d("[SPEED] [ECU MSG SYNC] [%s]", Utils.parseToIntervalTime(timeMarker.get(), new DateTime()));
    }

    /**
     * Closes the session and stops the ECU command receiver; safe to call when forwarding never
     * started.
     */
    @Override
    public final void revoke() {

        securityController.closeSession();

        ecuCommandReceiver.stop();

        if (ecuMessageSubscription != null) {
            ecuMessageSubscription.dispose();
        }
    }
}
