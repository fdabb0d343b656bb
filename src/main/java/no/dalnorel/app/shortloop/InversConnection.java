/*
 * Manages one BLE session with the Invers device named by the virtual key's QNR. It scans for the
 * device, connects, authenticates by writing the key's token in chunks and reading a DEBUG result,
 * then sends signed commands and reads status characteristics. A BehaviorSubject holds the
 * connection state and gates every operation: connectAndAuth picks its path from the current
 * state, commands fail unless it is CONNECTED, and close drives it to DISCONNECTED and then
 * completes it. Callbacks hop onto a private single-thread scheduler, and the connection,
 * subscription and challenge fields are written under the instance lock. Commands and
 * getVehicleData rely on connectAndAuth2 having completed first.
 */
package no.dalnorel.app.shortloop;

import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbcommunication.shared.CbConfiguration;
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate.CbState;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observables.ConnectableObservable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.EnumSet;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import no.dalnorel.app.shortloop.exception.BadQnrException;
import no.dalnorel.app.shortloop.exception.DisconnectedException;
import no.dalnorel.app.shortloop.exception.DisconnectingException;
import no.dalnorel.app.shortloop.exception.InternalDeviceErrorException;
import no.dalnorel.app.shortloop.exception.VirtualKeyFormatException;
import no.dalnorel.app.shortloop.exception.VirtualKeyRevokedException;
import no.dalnorel.app.shortloop.exception.VirtualKeyTimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InversConnection {

    private static final Logger LOGGER = LoggerFactory.getLogger(InversConnection.class);

    private static final CbConfiguration.CarInformationService CAR_INFO_SERVICE = CbConfiguration.CarInformationService.INSTANCE;
    private static final CbConfiguration.CarControlService CAR_CONTROL_SERVICE = CbConfiguration.CarControlService.INSTANCE;

    /**
     * Byte indexes into the STATUS_1 value, read by the command predicates below.
     */
    private static final int CAR_STATUS_IMMO = 2;
    private static final int CAR_STATS_CENTRAL_LOCK_LAST_COMMAND = 1;

    /**
     * Shared by all instances, so each new executor thread gets a distinct numeric suffix.
     */
    private static final AtomicInteger THREAD_COUNTER = new AtomicInteger(0);

    /**
     * One thread, so state transitions and Rx callbacks observed on it run strictly in order.
     */
    private final Scheduler scheduler;

    /**
     * Starts DISCONNECTED and is read synchronously through getValue, so it must always hold the
     * latest state.
     */
    private final BehaviorSubject<ConnectionState> connectionStateSubject = BehaviorSubject.createDefault(ConnectionState.DISCONNECTED);

    /**
     * Must find the device by QNR within the given timeout; doConnectAndAuth passes its whole
     * budget to it.
     */
    interface DeviceScanner {
        Single<RxBleDevice> getDevice(String qnr, long timeout, TimeUnit timeUnit);
    }

    private final InversVirtualKey virtualKey;
    /**
     * Compared against the argument of pollConnectionState.
     */
    private final String cookie;
    private final DeviceScanner deviceScanner;
    /**
     * Holds the long-lived connection subscription from connectAndAuth2; disposing it ends the BLE
     * connection, which is how disconnected and close tear it down.
     */
    private Disposable connectionSubscription;
    /**
     * Set only after authentication succeeds and cleared by disconnected; getVehicleData and
     * command writes dereference it directly.
     */
    private RxBleConnection connection;
    /**
     * Replaced by each doAuth call; sendCommandsNoCheck signs with the latest challenge it holds.
     */
    private BehaviorSubject<byte[]> commandChallenges;

    public InversConnection(InversVirtualKey virtualKey, String cookie, DeviceScanner deviceScanner) {
        this.virtualKey = Objects.requireNonNull(virtualKey);
        this.cookie = Objects.requireNonNull(cookie);
        this.deviceScanner = Objects.requireNonNull(deviceScanner);
        this.scheduler = Schedulers.from(Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setName("invers-" + virtualKey.getQnr() + "-" + THREAD_COUNTER.getAndIncrement());
            return thread;
        }));
        // Logging only; it runs on the private scheduler, so it does not delay emitters.
        connectionStateSubject
                .observeOn(scheduler)
                .subscribe(
                        connectionState -> LOGGER.debug("Connection state: {}", connectionState),
                        e -> LOGGER.debug("Connection state error", e),
                        () -> LOGGER.debug("connectionStateSubject completed"));
    }

    /**
     * New subscribers first receive the current state, because the subject replays its latest
     * value.
     */
    public Observable<ConnectionState> observeConnectionState() {
        return connectionStateSubject;
    }

    /**
     * Nothing runs until the Completable is subscribed. The inner subscription is kept open after
     * completion so that the BLE connection stays up, and the flag separates failures before
     * success, which go to the caller, from later drops, which only tear down.
     */
    public synchronized Completable connectAndAuth2(long timeout, TimeUnit timeUnit) {
        AtomicBoolean connected = new AtomicBoolean(false);
        return Completable.create(emitter -> {
            synchronized (InversConnection.this) {
                // Stored so that close (while CONNECTING) and disconnected can dispose it and
                // abort or close the link.
                connectionSubscription = connectAndAuth(timeout, timeUnit)
                        .observeOn(scheduler)
                        .subscribe(
                                rxBleConnection -> {
                                    synchronized (InversConnection.this) {
                                        LOGGER.debug("Connected");
                                        // The connection is assigned before CONNECTED is emitted,
                                        // so callers waiting in the CONNECTING branch of
                                        // connectAndAuth read a non-null value.
                                        connection = rxBleConnection;
                                        connectionStateSubject.onNext(ConnectionState.CONNECTED);
                                    }
                                    connected.set(true);
                                    emitter.onComplete();
                                },
                                throwable -> {
                                    // Read before disconnected runs, so the decision reflects
                                    // whether this attempt had already succeeded.
                                    boolean isConnected = connected.get();
                                    // Let go of the ended attempt before the caller hears of
                                    // it, so the caller's next call meets no connection.
                                    disconnected();
                                    // After onComplete the emitter is finished, so only
                                    // pre-connection failures are reported to the caller.
                                    if (!isConnected) {
                                        emitter.onError(throwable);
                                    }
                                    // A BleDisconnectedException after a successful connect is an
                                    // ordinary link drop and is not logged as an error.
                                    if (!isConnected || !(throwable instanceof BleDisconnectedException)) {
                                        LOGGER.error("error on connection subscription", throwable);
                                    }
                                });
            }
        });
    }

    /**
     * Branches on a snapshot of the state taken under the lock: it reuses the connection, waits
     * for an attempt in progress, fails, or starts a new attempt.
     */
    public Observable<RxBleConnection> connectAndAuth(long timeout, TimeUnit timeUnit) {
        synchronized (InversConnection.this) {
            LOGGER.debug("connectAndAuth({}, {})", timeout, timeUnit);
            ConnectionState preConnectState = connectionStateSubject.getValue();
            LOGGER.debug("{}: pre connect(): {}", this, preConnectState);
            switch (preConnectState) {
                case CONNECTED:
                    synchronized (InversConnection.this) {
                        return Observable.just(connection);
                    }
                case CONNECTING:
                    // Waits for the first state that is not CONNECTING and maps it: CONNECTED
                    // yields the shared connection, and any other state becomes an error.
                    return connectionStateSubject
                            .observeOn(scheduler)
                            .filter(connectionState -> connectionState != ConnectionState.CONNECTING)
                            .firstOrError()
                            .map(connectionState -> {
                                switch (connectionState) {
                                    case CONNECTED:
                                        synchronized (InversConnection.this) {
                                            return connection;
                                        }
                                    case DISCONNECTING:
                                        throw new DisconnectingException();
                                    case DISCONNECTED:
                                        throw new DisconnectedException();
                                    default:
                                        LOGGER.warn("Unexpected connection state {} encountered while waiting for connection", connectionState.name());
                                        throw new Exception(connectionState.name());
                                }
                            })
                            .toObservable();
                case DISCONNECTING:
                    return Observable.error(new DisconnectingException());
                case DISCONNECTED:
                    // open connection
                    return doConnectAndAuth(timeout, timeUnit);
                default:
                    throw new AssertionError("Unknown connection state " + preConnectState);
            }
        }
    }

    /**
     * One deadline covers scan, connect and auth. For example, with a 10 s timeout and a scan that
     * takes 4 s, establishConnection gets 6000 ms; if connecting then takes 5 s, doAuth gets about
     * 1000 ms.
     */
    private synchronized Observable<RxBleConnection> doConnectAndAuth(long timeout, TimeUnit timeUnit) {
        final long start = System.currentTimeMillis();
        return deviceScanner
                .getDevice(virtualKey.getQnr(), timeout, timeUnit)
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .doOnNext(device -> {
                    LOGGER.debug("Preparing to connect to device {} ({})", device.getName(), device.getMacAddress());
                    // Emitted on the private scheduler once a device is found, so concurrent
                    // connectAndAuth calls wait instead of scanning again.
                    connectionStateSubject.onNext(ConnectionState.CONNECTING);
                })
                .flatMap(device -> {
                    long remainingTimeMillis = timeUnit.toMillis(timeout) - (System.currentTimeMillis() - start);
                    // A non-positive remainder throws inside flatMap, which fails the stream with
                    // TimeoutException.
                    if (remainingTimeMillis <= 0) {
                        throw new TimeoutException();
                    }
                    Timeout bleTimeout = new Timeout(remainingTimeMillis, TimeUnit.MILLISECONDS);
                    LOGGER.debug("Connecting to device {} ({})", virtualKey.getQnr(), device.getMacAddress());
                    // autoConnect is false, so a direct connection is attempted, bounded by the
                    // remaining time.
                    return device.establishConnection(false, bleTimeout)
                            .subscribeOn(Schedulers.io());
                })
                .flatMap(connection -> {
                    long remainingTimeMillis = timeUnit.toMillis(timeout) - (System.currentTimeMillis() - start);
                    if (remainingTimeMillis <= 0) {
                        throw new TimeoutException();
                    }
                    return doAuth(connection, remainingTimeMillis);
                })
                .doOnError(throwable -> {
                    // These two exceptions are expected outcomes and are not logged here; they
                    // still propagate.
                    if (throwable instanceof BleAlreadyConnectedException || throwable instanceof BleDisconnectedException) {
                        return;
                    }
                    LOGGER.debug("Connection error", throwable);
                })
                .doAfterTerminate(() -> {
                    LOGGER.debug("Terminated connection");
                });
    }

    /**
     * Issues three reads and zips them; the result emits only if all three succeed, and any single
     * failure fails it. The raw bytes are merged into one CbState and converted to VehicleData.
     */
    public Single<VehicleData> getVehicleData() {
        return Single
                .zip(
                        connection.readCharacteristic(CAR_INFO_SERVICE.getSTATUS_1()),
                        connection.readCharacteristic(CAR_INFO_SERVICE.getDRIVING_INFORMATION_1()),
                        connection.readCharacteristic(CAR_INFO_SERVICE.getGPS_1()),
                        (status1, drivingInformation1, gps1) -> {
                            CbState cbState = new InversHelpers.CbStateBuilder()
                                    .status1(status1)
                                    .drivingInformation1(drivingInformation1)
                                    .gps1(gps1)
                                    .build();
                            return InversHelpers.cbStateToVehicleData(cbState);
                        }
                );
    }

    /**
     * Acts on the current state, then waits up to 10 s for DISCONNECTED, forcing that state on
     * timeout or error. Finally it completes the state subject, which ends every observer; after
     * that getValue returns null, so pollConnectionState returns false.
     */
    public synchronized Completable close() {
        LOGGER.debug("Closing");
        return connectionStateSubject
                .firstOrError()
                .observeOn(scheduler)
                .flatMapCompletable(connectionState -> {
                    if (connectionState == ConnectionState.CONNECTED) {
                        LOGGER.debug("close(): Sending disconnect command");
                        // DISCONNECTING is published first, so a concurrent connectAndAuth fails
                        // fast with DisconnectingException.
                        connectionStateSubject.onNext(ConnectionState.DISCONNECTING);
                        // Uses the no-check variant because checkConnected would now reject the
                        // DISCONNECTING state. Errors are swallowed so that disconnected still
                        // runs and emits the DISCONNECTED state that the wait below looks for.
                        sendCommandsNoCheck(EnumSet.of(InversCommand.TRIGGER_DISCONNECT))
                                .subscribeOn(Schedulers.io())
                                .observeOn(scheduler)
                                .doOnError(e -> LOGGER.error("Error when disconnecting", e))
                                .onErrorComplete()
                                .doOnComplete(this::disconnected)
                                .subscribe(() -> LOGGER.debug("Sent disconnect"));
                    }
                    if (connectionState == ConnectionState.CONNECTING) {
                        LOGGER.debug("close(): Aborting connection in progress");
                        // Disposing the in-flight subscription stops the pending connection
                        // attempt.
                        Disposable connectionSubscription = this.connectionSubscription;
                        if (connectionSubscription == null || connectionSubscription.isDisposed()) {
                            throw new AssertionError("diconnect(): CONNECTING, but connectionSubscription was already gone");
                        }
                        this.connectionSubscription.dispose();
                    }
                    if (connectionState == ConnectionState.DISCONNECTING) {
                        LOGGER.debug("close(): Joining existing disconnect");
                    }

                    // Because the subject replays its value, an already DISCONNECTED state
                    // satisfies this wait immediately.
                    return connectionStateSubject
                            .doOnNext(state -> LOGGER.debug("state change while waiting on disconnect: {}", state))
                            .filter(state -> state == ConnectionState.DISCONNECTED)
                            .firstOrError()
                            .timeout(10, TimeUnit.SECONDS, scheduler)
                            .onErrorResumeNext(throwable -> {
                                if (throwable instanceof TimeoutException) {
                                    LOGGER.error("Timeout when disconnecting");
                                } else {
                                    LOGGER.error("Error when disconencting", throwable);
                                }
                                // Forces the final state so that observers and the completion
                                // below see DISCONNECTED even when the device never confirmed it.
                                connectionStateSubject.onNext(ConnectionState.DISCONNECTED);
                                return Single.just(ConnectionState.DISCONNECTED);
                            })
                            .ignoreElement();
                })
                .doAfterTerminate(connectionStateSubject::onComplete);
    }

    /**
     * Succeeds when STATUS_1 byte 1 reads 1 within the polling limit of waitForStatusAfterCommand.
     */
    public synchronized Single<Boolean> lock(long timeout, TimeUnit timeUnit) {
        return sendCommandsAndWait(EnumSet.of(InversCommand.CENTRAL_LOCK_CLOSE), status -> status[CAR_STATS_CENTRAL_LOCK_LAST_COMMAND] == 1);
    }

    /**
     * Both conditions must hold in the same STATUS_1 read: byte 1 equals 1 and byte 2 equals 1.
     */
    public Single<Boolean> lockAndImmobilize(long timeout, TimeUnit timeUnit) {
        return sendCommandsAndWait(
                EnumSet.of(
                        InversCommand.CENTRAL_LOCK_CLOSE,
                        InversCommand.IMMOBILIZER_LOCK),
                statusBytes -> statusBytes[CAR_STATS_CENTRAL_LOCK_LAST_COMMAND] == 1 && statusBytes[CAR_STATUS_IMMO] == 1
        );
    }

    /**
     * Waits for STATUS_1 byte 2 to equal 2.
     */
    public Single<Boolean> mobilize(long timeout, TimeUnit timeUnit) {
        return sendCommandsAndWait(
                EnumSet.of(InversCommand.IMMOBILIZER_UNLOCK),
                statusBytes -> statusBytes[CAR_STATUS_IMMO] == 2
        );
    }

    /**
     * Waits for STATUS_1 byte 2 to equal 1.
     */
    public Single<Boolean> immobilize(long timeout, TimeUnit timeUnit) {
        return sendCommandsAndWait(
                EnumSet.of(
                        InversCommand.IMMOBILIZER_LOCK
                ),
                statusBytes -> statusBytes[CAR_STATUS_IMMO] == 1
        );
    }

    /**
     * Both conditions must hold in the same read: byte 1 equals 2 and byte 2 equals 2.
     */
    public Single<Boolean> unlockAndMobilize(long timeout, TimeUnit timeUnit) {
        return sendCommandsAndWait(
                EnumSet.of(
                        InversCommand.CENTRAL_LOCK_OPEN,
                        InversCommand.IMMOBILIZER_UNLOCK),
                statusBytes -> statusBytes[CAR_STATS_CENTRAL_LOCK_LAST_COMMAND] == 2 && statusBytes[CAR_STATUS_IMMO] == 2
        );
    }

    /**
     * Waits for STATUS_1 byte 1 to equal 2.
     */
    public Single<Boolean> unlock(long timeout, TimeUnit timeUnit) {
        return sendCommandsAndWait(EnumSet.of(InversCommand.CENTRAL_LOCK_OPEN), statusBytes -> statusBytes[CAR_STATS_CENTRAL_LOCK_LAST_COMMAND] == 2);
    }

    /**
     * Returns null once close has completed the subject.
     */
    public ConnectionState getConnectionState() {
        return connectionStateSubject.getValue();
    }

    private Completable checkConnected() {
        if (getConnectionState() == ConnectionState.CONNECTED) {
            return Completable.complete();
        } else {
            return Completable.error(new DisconnectedException());
        }
    }

    private synchronized Completable sendCommands(EnumSet<InversCommand> commands) {
        // Deferral makes the state check happen at subscription time, not when the Completable is
        // built.
        return Completable.defer(this::checkConnected).andThen(Completable.defer(() -> sendCommandsNoCheck(commands)));
    }

    /**
     * Returns true if the predicate holds within the polling limit and false otherwise. Failures
     * in the check or the write propagate as errors. The chain is subscribed on the io scheduler.
     */
    private Single<Boolean> sendCommandsAndWait(EnumSet<InversCommand> commands, Function<byte[], Boolean> statusOkFunction) {
        return sendCommands(commands)
                .andThen(Single.defer(() -> waitForStatusAfterCommand(statusOkFunction)))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Takes the current challenge, or waits for the next one, then signs the command set with it
     * and the session key and writes the result to COMMAND_PHONE. If the challenge subject
     * completes without a value, firstOrError fails with NoSuchElementException.
     */
    private synchronized Completable sendCommandsNoCheck(EnumSet<InversCommand> commands) {
        LOGGER.debug("Sending invers commands: {}", commands);
        return commandChallenges
                .firstOrError()
                .flatMap(challenge -> connection.writeCharacteristic(CAR_CONTROL_SERVICE.getCOMMAND_PHONE(),
                        InversCommandTool.signCommand(commands, challenge, virtualKey.getSessionKey())))
                .ignoreElement();
    }

    /**
     * Each round waits 50 ms and then reads STATUS_1. takeUntil stops right after the first true,
     * take(10) caps the rounds, and last returns the final mapped value. For example, false,
     * false, true gives true after three reads, while ten falses give false.
     */
    private Single<Boolean> waitForStatusAfterCommand(Function<byte[], Boolean> statusOkFunction) {
        return Completable
                .timer(50, TimeUnit.MILLISECONDS)
                .andThen(Single.defer(() -> connection.readCharacteristic(CAR_INFO_SERVICE.getSTATUS_1()))
                        .doAfterSuccess(statusBytes -> LOGGER.debug("status_1={}", statusBytes))
                )
                .map(statusOkFunction)
                .repeat()
                .takeUntil(Boolean::booleanValue)
                .take(10)           // limit number of requests
                .last(false);
    }

    /**
     * The setup chain is published so that the challenge forwarder and the auth chain share one
     * service discovery and notification setup. connect at the end starts it once both are wired.
     */
    private synchronized Observable<RxBleConnection> doAuth(RxBleConnection connection, long timeout) {
        ConnectableObservable<RxBleDeviceServices> serviceObservable = connection.discoverServices(timeout, TimeUnit.MILLISECONDS)
                .doAfterSuccess(services -> LOGGER.debug("Discovered {} services", services.getBluetoothGattServices().size()))
                .toObservable()
                .flatMap(services -> connection.setupNotification(CAR_INFO_SERVICE.getCOMMAND_CHALLENGE())
                        .flatMap(commandChallengeObservable -> connection.setupNotification(CAR_INFO_SERVICE.getDEBUG()))
                        .map(debugObservable -> services))
                .publish();

        // A fresh subject for each authentication, assigned before discovery starts, so commands
        // only sign with challenges from this connection.
        BehaviorSubject<byte[]> commandChallengeSubject = BehaviorSubject.create();
        this.commandChallenges = commandChallengeSubject;
        serviceObservable
                .flatMap(services -> connection.setupNotification(CAR_INFO_SERVICE.getCOMMAND_CHALLENGE()).flatMap(observable -> observable))
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof BleDisconnectedException) {
                        return Observable.empty();
                    }
                    return Observable.error(throwable);
                })
                .subscribe(
                        commandChallenge -> commandChallengeSubject.onNext(commandChallenge),
                        throwable -> LOGGER.error("Error in command challenge notifier", throwable),
                        () -> commandChallengeSubject.onComplete()
                );

        Observable<RxBleConnection> authObservable = serviceObservable
                .doOnNext(rxBleDeviceServices -> LOGGER.debug("Set up notification, preparing to send token"))
                .flatMap(rxBleDeviceServices -> Observable.fromIterable(InversHelpers.splitToken(virtualKey.getToken()))
                                .flatMap(chunk -> connection.writeCharacteristic(CAR_CONTROL_SERVICE.getAUTHORIZE_PHONE(), chunk).toObservable(), 1)
                                .takeLast(1)
                                .map(chunk -> rxBleDeviceServices))
                .doAfterNext(rxBleDeviceServices -> LOGGER.debug("Sent token to device"))
                .flatMapSingle(rxBleDeviceServices -> {
                    // INITIAL values are skipped until the device reports an auth result or the
                    // remaining time runs out. An unknown or empty DEBUG value fails via
                    // mapDebugCharacteristicValue.
                    return connection
                            .setupNotification(CAR_INFO_SERVICE.getDEBUG())
                            .flatMap(debugObservable -> debugObservable)
                            .map(debugValue -> mapDebugCharacteristicValue(debugValue))
                            .doOnNext(debugCharacteristicValue -> LOGGER.debug("debugValue={}", debugCharacteristicValue))
                            .skipWhile(debugCharacteristicValue -> debugCharacteristicValue == DebugCharacteristicValue.INITIAL)
                            .timeout(timeout, TimeUnit.MILLISECONDS)
                            .firstOrError();
                })
                .map(debugValue -> {
                    // Only NO_ERROR yields the connection; each error code maps to an exception
                    // that connectAndAuth2 reports to the caller.
                    if (debugValue == DebugCharacteristicValue.NO_ERROR) {
                        return connection;
                    } else {
                        switch (debugValue) {
                            case TIMEOUT:
                                throw new TimeoutException();
                            case TIME_ERROR:
                                throw new VirtualKeyTimeException();
                            case HMAC_ERROR:
                            case TOKEN_FORMAT_ERROR:
                            case UNKOWN_ACCESS_LEVEL:
                            case TOKEN_ERROR:
                                throw new VirtualKeyFormatException();
                            case QNR_ERROR:
                                throw new BadQnrException("Wrong QNR in token");
                            case TOKEN_BLACKLISTED:
                                throw new VirtualKeyRevokedException();
                            default:
                                throw new AssertionError("Got unexpected debug status " + debugValue);
                        }
                    }
                });
        // Starts discovery only after the challenge forwarder is subscribed, so it cannot miss the
        // shared emissions.
        serviceObservable.connect();
        return authObservable;
    }

    /**
     * Emits DISCONNECTED first, then disposes and clears the subscription and the connection. It
     * runs from the connection error handler and after close sends its disconnect command.
     */
    private synchronized void disconnected() {
        LOGGER.debug("disconnected()");
        connectionStateSubject.onNext(ConnectionState.DISCONNECTED);
        Disposable connectionSubscription = this.connectionSubscription;
        if (connectionSubscription != null) {
            LOGGER.debug("Disposing connection {}", connectionSubscription);
            this.connectionSubscription.dispose();
            this.connectionSubscription = null;
        }
        this.connection = null;
    }

    /**
     * On a matching cookie it re-emits the current state, so observers get a fresh notification
     * even without a change. It returns false for a wrong cookie or once close has completed the
     * subject.
     */
    public synchronized boolean pollConnectionState(String cookie) {
        if (cookie.equals(this.cookie)) {
            ConnectionState connectionState = connectionStateSubject.getValue();
            if (connectionState != null) {
                connectionStateSubject.onNext(connectionState);
                return true;
            }
        }
        return false;
    }

    public String getCookie() {
        return cookie;
    }

    /**
     * Codes carried in the first byte of the DEBUG characteristic during authentication.
     */
    enum DebugCharacteristicValue {
        TOKEN_ERROR(-2),
        INITIAL(-1),
        NO_ERROR(0),
        TIMEOUT(1),
        TIME_ERROR(2),
        HMAC_ERROR(3),
        QNR_ERROR(4),
        TOKEN_FORMAT_ERROR(5),
        UNKOWN_ACCESS_LEVEL(6),
        TOKEN_BLACKLISTED(7),
        ;

        /**
         * Cached once, because values() returns a new array copy on each call.
         */
        private static final DebugCharacteristicValue[] values = values();

        private final byte value;

        DebugCharacteristicValue(int value) {
            // Narrowed to a signed byte, so -1 and -2 compare equal to the raw bytes 0xFF and 0xFE
            // read from the device.
            this.value = (byte) value;
        }

        /**
         * Linear search over ten entries; returns null for any unlisted byte.
         */
        public static DebugCharacteristicValue fromByte(byte value) {
            for (DebugCharacteristicValue debugCharacteristicValue : values) {
                if (debugCharacteristicValue.value == value) {
                    return debugCharacteristicValue;
                }
            }
            return null;
        }
    }

    /**
     * Only the first byte is used; an empty value or an unknown code fails authentication with
     * InternalDeviceErrorException.
     */
    private static DebugCharacteristicValue mapDebugCharacteristicValue(byte[] bytes) throws InternalDeviceErrorException {
        if (bytes.length == 0) {
            throw new InternalDeviceErrorException("empty DEBUG value");
        }
        byte rawValue = bytes[0];
        DebugCharacteristicValue value = DebugCharacteristicValue.fromByte(rawValue);
        if (value == null) {
            throw new InternalDeviceErrorException("invalid DEBUG value " + rawValue);
        }
        return value;
    }
}
