/*
 * Implements AgentCommunicator on top of the KAAS.shared library object, turning its calls into
 * RxJava Single and Completable values. Vehicle commands turn a failed result into an error, and
 * the session, scan and data calls map results to plain values. Connection state is kept in a
 * BehaviorSubject of updates tagged with a cookie: connect records the cookie and subscribes to
 * the library's state stream, and disconnect clears the cookie. getConnectionState and
 * pollConnectionState answer only for the current cookie. A log watcher rebuilds the state
 * subscription when a given log line appears, and the object's monitor guards the cookie and the
 * subscriber.
 */
package no.dalnorel.app.shortloop;

import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.exception.NoSelectedVirtualKeyException;
import com.solraria.kaas.library.exception.ble.KaaSBleDisconnectedException;
import com.solraria.kaas.library.external.BleConnectionState;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.VirtualKey;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import no.dalnorel.app.shortloop.exception.DisconnectFailedException;
import no.dalnorel.app.shortloop.exception.DisconnectedException;
import no.dalnorel.app.util.Consumer;
import no.dalnorel.app.util.WatchingLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KaasCommunicator implements AgentCommunicator {
    private static final Logger LOGGER = LoggerFactory.getLogger(KaasCommunicator.class);

    /**
     * Passed to the library as the command timeout, in seconds.
     */
    private static final int COMMAND_TIMEOUT_SECONDS = 6;

    /**
     * The three readings requested on every getVehicleData call; KaasHelpers converts each one.
     */
    private static final DataItem[] VEHICLE_DATA_ITEMS = {
            DataItem.BATTERY_VOLTAGE,
            DataItem.GPS_LOCATION,
            DataItem.ODOMETER
    };

    /**
     * Returned when no key is selected, so unless the requested id is this same string,
     * selectVirtualKey takes the selection path.
     */
    private static final String NO_SELECTED_KEY_ID = "this_vk_does_not_exist";

    /**
     * Cookie of the connection in progress or held, or null when there is none. connect sets it; a
     * failed connect or an error clears it, and so does the end of disconnect.
     */
    private String connectionCookie;
    /**
     * Holds the latest tagged state and replays it to each new observer of observeConnectionState.
     */
    private final BehaviorSubject<ConnectionStateUpdate> connectionStates = BehaviorSubject.create();
    /**
     * Subscription to the library's state stream; when it is null or disposed,
     * setupConnectionStateSubscriber makes a new one.
     */
    private Disposable connectionStateSubscriber;
    /**
     * The cookie of the latest connect; the state subscriber tags each update with it.
     */
    private volatile String connectionStateCookie;

    public KaasCommunicator() {
        LOGGER.info("creating KaasCommunicator");
        // Debug subscriber that logs every state update pushed into the subject.
        connectionStates.subscribe(connectionState -> {
            LOGGER.debug("NEW connectionStates: {}", connectionState);
        });
        // When a log line exactly equal to the BLE finalized message appears, the library state
        // stream is treated as dead and is rebuilt for the current cookie on a computation thread.
        WatchingLogger.getGlobal().observeMatchedMessages()
                .observeOn(Schedulers.computation())
                .filter(it -> it.equals("[BLE][MainState] Finalized"))
                .subscribe(it -> {
                    LOGGER.warn("Saw '{}' in log, so connectionStateSubscriber is now broken", it);
                    synchronized (KaasCommunicator.this) {
                        fixConnectionStateSubscriber();
                    }
                });
    }

    @Override
    public Single<Boolean> lockAndImmobilize() {
        return sendCommand(Command.LOCK);
    }

    @Override
    public Single<Boolean> unlockAndMobilize() {
        return sendCommand(Command.UNLOCK_AND_DISABLE_IMMOBILIZER);
    }

    @Override
    public Single<Boolean> unlock() {
        return sendCommand(Command.UNLOCK);
    }

    @Override
    public Single<Boolean> mobilize() {
        return sendCommand(Command.DISABLE_IMMOBILIZER);
    }

    @Override
    public Single<Boolean> immobilize() {
        return sendCommand(Command.ENABLE_IMMOBILIZER);
    }

    private Single<Boolean> sendCommand(Command command) {
        // Emits true only on success; a failed command arrives as an error, never as false.
        return sendCommandCompletable(command)
                .andThen(Single.just(true));
    }

    private Completable sendCommandCompletable(Command command) {
        synchronized (this) {
            // The lock is held only while this method assembles the chain; subscription happens
            // later, on an io scheduler thread.
            return KAAS.shared.sendCommand(command, COMMAND_TIMEOUT_SECONDS)
                    .reactivex()
                    .subscribeOn(Schedulers.io())
                    .flatMapCompletable(commandResult -> {
                        if (commandResult.isSuccessful()) {
                            return Completable.complete();
                        } else {
                            // The thrown Exception carries the result's name as its message and
                            // reaches the subscriber through onError.
                            throw new Exception(commandResult.name());
                        }
                    });
        }
    }

    @Override
    public Single<VehicleData> getVehicleData() {
        // Any reading the helpers cannot convert becomes null in the VehicleData.
        return KAAS.shared.getVehicleData(VEHICLE_DATA_ITEMS)
                .reactivex()
                .map(KaasHelpers::toVehicleData);
    }

    @Override
    public synchronized void connect(String cookie, long timeout, TimeUnit unit, Runnable onConnected, Consumer<Throwable> onFailure) {
        // A connect with a different non-null cookie while one is recorded is a programming error;
        // a null cookie on either side skips the check.
        if (connectionCookie != null && cookie != null && !cookie.equals(connectionCookie)) {
            throw new AssertionError("Current connection cookie " + connectionCookie + " does not match " + cookie);
        }
        LOGGER.info("connect({})", cookie);
        connectionCookie = cookie;
        // Subscribes to the library state before the connect starts, so updates emitted during the
        // connect are tagged with this cookie.
        setupConnectionStateSubscriber(cookie);

        // Once connected, a later disconnect error is not reported as a failed connect
        AtomicBoolean connected = new AtomicBoolean(false);

        // toSeconds truncates, e.g. 1500 milliseconds becomes 1 second.
        KAAS.shared.connect(toSeconds(timeout, unit)).reactivex().subscribe(connectionResult -> {
                    if (connectionResult.isSuccessful()) {
                        connected.set(true);
                        onConnected.run();
                    } else {
                        // Cleared under the monitor because this callback may run on another
                        // thread while other methods read the field.
                        synchronized (KaasCommunicator.this) {
                            connectionCookie = null;
                        }
                        onFailure.accept(new DisconnectedException());
                    }
                },
                throwable -> {
                    synchronized (KaasCommunicator.this) {
                        connectionCookie = null;
                    }
                    LOGGER.info("Got error while connecting", throwable);
                    // After a successful connect, either BLE disconnect type is dropped silently.
                    // Before that, it is reported with a plain DISCONNECTED message, unlike the
                    // DisconnectedException used for an unsuccessful result.
                    if (throwable instanceof BleDisconnectedException || throwable instanceof KaaSBleDisconnectedException) {
                        if (!connected.get()) {
                            onFailure.accept(new Exception("DISCONNECTED"));
                        }
                    } else {
                        onFailure.accept(throwable);
                    }
                });
    }

    @Override
    public Single<String> selectVirtualKey(String keyId) {
        // Reads the id of the selected key and does nothing more if it matches keyId. Otherwise it
        // disconnects, fetches the key list, disposes the state subscription and selects keyId. It
        // emits keyId in both cases.
        return KAAS.shared.getSelectedVirtualKey()
                .reactivex()
                .map(VirtualKey::getId)
                .subscribeOn(Schedulers.computation())
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof NoSelectedVirtualKeyException) {
                        return Single.just(NO_SELECTED_KEY_ID);
                    } else {
                        return Single.error(throwable);
                    }
                })
                .flatMap(id -> {
                    if (id.equals(keyId)) {
                        // The requested key is already selected, so do nothing
                        return Single.just(keyId);
                    } else {
                        return disconnect()
                                .andThen(Single.defer(() -> KAAS.shared.getVirtualKeys().reactivex().firstOrError()))
                                .doOnSuccess(virtualKeys -> {
                                    synchronized (KaasCommunicator.this) {
                                        LOGGER.debug("Changed VK, disposing connectionStateSubscriber");
                                        if (connectionStateSubscriber != null) {
                                            // Disposed so the next connect, finding it disposed,
                                            // subscribes afresh.
                                            connectionStateSubscriber.dispose();
                                        }
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .flatMap(virtualKeys -> KAAS.shared.selectVirtualKey(SelectVirtualKeyRequest.fromVirtualKeyId(keyId)).reactivex())
                                .subscribeOn(Schedulers.computation())
                                .retry(2, throwable -> (throwable instanceof NoSelectedVirtualKeyException))
                                .doOnSuccess(virtualKey -> LOGGER.info("Selected virtualKey: {}", virtualKey.toString()))
                                .map(vk -> keyId);
                    }
                });
    }

    @Override
    public Single<Boolean> scan(long timeout, TimeUnit unit) {
        // Emits whether the vehicle was visible within the timeout, given in whole seconds as
        // computed by toSeconds.
        return KAAS.shared.scan(toSeconds(timeout, unit))
                .reactivex()
                .subscribeOn(Schedulers.io())
                .map(ScanResult::isVisible);
    }

    @Override
    public Completable disconnect() {
        LOGGER.info("disconnect({})", connectionCookie);
        return KAAS.shared.disconnect()
                .reactivex()
                .onErrorResumeNext(throwable -> {
                    // With no key selected there is nothing to disconnect, so the call counts as
                    // success.
                    if (throwable instanceof NoSelectedVirtualKeyException) {
                        return Single.just(true);
                    } else {
                        return Single.error(throwable);
                    }
                })
                .map(boolVal -> {
                    // A false result from the library becomes a DisconnectFailedException error.
                    if (!boolVal) {
                        throw new DisconnectFailedException();
                    } else {
                        String cookie = connectionCookie;
                        if (cookie != null) {
                            // Publishes DISCONNECTED under the current cookie right away, without
                            // waiting on the library's state stream.
                            connectionStates.onNext(ConnectionStateUpdate.withCookie(ConnectionState.DISCONNECTED, cookie));
                        }
                        return true;
                    }
                })
                .ignoreElement()
                .doAfterTerminate(() -> {
                    synchronized (KaasCommunicator.this) {
                        connectionCookie = null;
                    }
                });
    }

    @Override
    public Single<String> createSessionRequestToken() {
        return KAAS.shared.createSessionRequestToken()
                .reactivex()
                .map(SessionRequest::getToken);
    }

    @Override
    public Single<Boolean> isSessionOpen() {
        // Reads the flag when this method is called, not when the Single is subscribed.
        return Single.just(KAAS.shared.isSessionOpened());
    }

    @Override
    public Single<String> getSessionRequestToken() {
        return KAAS.shared.getSessionRequestToken()
                .reactivex()
                .map(SessionRequest::getToken);
    }

    @Override
    public synchronized ConnectionState getConnectionState(String cookie) {
        // cookie must not be null; any cookie other than the current one reads as disconnected.
        if (!cookie.equals(connectionCookie)) {
            return ConnectionState.DISCONNECTED;
        }
        ConnectionStateUpdate result = connectionStates.getValue();
        LOGGER.info("NEW connectionState inGetConnectionState: {}, cookie {}", result, cookie);
        // Also DISCONNECTED when the latest update was tagged for another connect, e.g. it holds
        // cookie a while connectionCookie is now b.
        if (result != null && result.getCookie().equals(cookie)) {
            return result.getState();
        } else {
            return ConnectionState.DISCONNECTED; // Avoid nulls
        }
    }

    @Override
    public Observable<ConnectionStateUpdate> observeConnectionState() {
        LOGGER.info("NEW connectionState in ObserveConnectionState: {}", connectionStates.getValue());
        // Returns the subject itself, so each observer first gets the latest update and then all
        // later ones, for every cookie, with no filtering.
        return connectionStates;
    }

    /**
     * Feed the subject with its current value.
     * @return true if fed.
     */
    @Override
    public synchronized boolean pollConnectionState(String cookie) {
        // Re-emits only for the current cookie, and only once some update exists.
        if (cookie.equals(connectionCookie)) {
            ConnectionStateUpdate current = connectionStates.getValue();
            if (current != null) {
                connectionStates.onNext(current);
                return true;
            }
        }
        return false;
    }

    @Override
    public Single<Boolean> openSession(String responsePayload) {
        return KAAS.shared.openSession(SessionResponse.with(responsePayload))
                .reactivex()
                .map(OpenSessionResult::isSuccessful);
    }

    @Override
    public Completable close() {
        // Stops forwarding library state before the session is closed.
        if (connectionStateSubscriber != null) {
            connectionStateSubscriber.dispose();
        }
        return KAAS.shared.closeSession()
                .reactivex()
                .ignoreElement();
    }

    private static int toSeconds(long timeout, TimeUnit unit) {
        // Truncates toward zero and rejects anything above Integer.MAX_VALUE seconds, e.g. 3 days
        // is 259200 and passes.
        long seconds = unit.toSeconds(timeout);
        if (seconds > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Invalid timeout " + timeout + " " + unit);
        }
        return (int) seconds;
    }

    private static ConnectionState convertConnectionState(BleConnectionState bleConnectionState) {
        switch (bleConnectionState) {
            case CONNECTED:
                return ConnectionState.CONNECTED;
            case CONNECTING:
                return ConnectionState.CONNECTING;
            case DISCONNECTING:
                return ConnectionState.DISCONNECTING;
            case DISCONNECTED:
                return ConnectionState.DISCONNECTED;
            default:
                // Any library state outside the four handled cases fails hard rather than being
                // mapped to a guess.
                throw new AssertionError("Unexpected connection state " + bleConnectionState);
        }
    }

    private synchronized void fixConnectionStateSubscriber() {
        // There is nothing to rebuild if no subscription was made or the completion handler
        // already cleared it.
        if (connectionStateSubscriber == null) {
            return;
        }
        LOGGER.info("Fixing connectionStateSubscriber");
        connectionStateSubscriber.dispose();
        // Nulled so setupConnectionStateSubscriber takes its create branch; with no current
        // cookie, the subscription stays absent until the next connect.
        connectionStateSubscriber = null;
        String cookie = connectionCookie;
        if (cookie != null) {
            setupConnectionStateSubscriber(cookie);
        }
    }

    private synchronized void setupConnectionStateSubscriber(String cookie) {
        LOGGER.debug("setupConnectionStateSubscriberWithCookie with cookie {}", cookie);
        // Written before the check below; the volatile field is read by the subscriber on whatever
        // thread the library emits on.
        connectionStateCookie = cookie;
        // A live subscriber is kept, so repeated connects do not stack duplicate forwarders.
        if (connectionStateSubscriber == null || connectionStateSubscriber.isDisposed()) {
            LOGGER.debug("setting up connectionStateSubscriber");
            connectionStateSubscriber = KAAS.shared.connectionStateChanged()
                    .reactivex()
                    .subscribe(state -> {
                        LOGGER.debug("connectionStateSubscriber.next(): {}", state);
                        // Each update is tagged with the latest connect's cookie, also when that
                        // connect found this subscriber live.
                        connectionStates.onNext(ConnectionStateUpdate.withCookie(convertConnectionState(state), connectionStateCookie));
                    },
                    throwable -> {
                        // Errors are only logged; the terminated subscriber reports isDisposed, so
                        // the next setup replaces it.
                        LOGGER.error("connectionStateSubscriber error", throwable);
                    },
                    () -> {
                        LOGGER.debug("connectionStateSubscriber completed");
                        synchronized (KaasCommunicator.this) {
                            // After this, fixConnectionStateSubscriber returns early, and only a
                            // later connect subscribes again.
                            connectionStateSubscriber = null;
                        }
                    });
        }
    }
}
