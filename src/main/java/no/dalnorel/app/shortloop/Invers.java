package no.dalnorel.app.shortloop;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import no.dalnorel.app.shortloop.exception.DisconnectedException;
import no.dalnorel.app.shortloop.exception.NoSelectedKeyException;
import no.dalnorel.app.util.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AgentCommunicator over a CloudBoxx box. The selected virtual key names the box (its QNR, which
 * the box advertises as its name) and carries the token and session key; one InversConnection at
 * a time talks to the box. There is no backend session on this path.
 */
public class Invers implements AgentCommunicator, InversConnection.DeviceScanner {

    private static final Logger LOGGER = LoggerFactory.getLogger(Invers.class);

    /**
     * Handed to InversConnection's command methods, which do not use it.
     */
    private static final long COMMAND_TIMEOUT_SECONDS = 10;

    private final RxBleClient rxBleClient;
    /**
     * Lives as long as this object, since JsAgentCommunicator subscribes once, before any
     * connection exists; every connection's states are forwarded into it.
     */
    private final PublishSubject<ConnectionStateUpdate> connectionStateUpdates = PublishSubject.create();
    private InversVirtualKey virtualKey;
    private InversConnection connection;

    public Invers(Context context) {
        this.rxBleClient = RxBleClient.create(context);
    }

    /**
     * The first device that advertises the QNR as its name. A scan error such as throttling is
     * passed on.
     */
    @Override
    public Single<RxBleDevice> getDevice(String qnr, long timeout, TimeUnit timeUnit) {
        // Filtered by advertised name. The scan runs until the first match and is disposed with
        // it. The timeout ends it with a TimeoutException, which scan turns into false.
        return rxBleClient
                .scanBleDevices(new ScanSettings.Builder().build(), new ScanFilter.Builder().setDeviceName(qnr).build())
                .map(ScanResult::getBleDevice)
                .firstOrError()
                .timeout(timeout, timeUnit);
    }

    /**
     * A malformed key is rejected. Another key than the selected one closes the current
     * connection first. Resolves with the key's id.
     */
    @Override
    public Single<String> selectVirtualKey(String virtualKey) {
        return Single.fromCallable(() -> InversVirtualKey.fromJson(virtualKey))
                .flatMap(key -> {
                    // The check and the swap happen under the same lock as connect, so a connect
                    // cannot pair the old connection with the new key.
                    synchronized (this) {
                        // Selecting the same key again keeps the current connection.
                        if (key.equals(this.virtualKey)) {
                            return Single.just(key.getId());
                        }
                        // disconnect() clears the field at once. The next connect therefore builds
                        // a fresh connection with the new key. The returned Single waits for the
                        // old one to close.
                        Completable disconnect = disconnect();
                        this.virtualKey = key;
                        return disconnect.toSingleDefault(key.getId());
                    }
                });
    }

    @Override
    public void connect(String cookie, long timeout, TimeUnit unit, Runnable onConnected, Consumer<Throwable> onFailure) {
        InversConnection connection;
        synchronized (this) {
            // Failures go to the callback rather than being thrown, because callers wait only on
            // the callbacks.
            if (virtualKey == null) {
                onFailure.accept(new NoSelectedKeyException());
                return;
            }
            if (cookie == null) {
                onFailure.accept(new IllegalArgumentException("No device id"));
                return;
            }
            connection = this.connection;
            // The same cookie reuses the existing connection. Another cookie replaces it.
            if (connection == null || !connection.getCookie().equals(cookie)) {
                // The old close is not waited for, and its failure is only logged, so the new
                // connection starts regardless.
                disconnect().subscribe(() -> {}, e -> LOGGER.error("Closing the previous connection failed", e));
                connection = new InversConnection(virtualKey, cookie, this);
                this.connection = connection;
                // onNext only: close() completes the connection's subject, but not this one.
                connection.observeConnectionState()
                        .subscribe(state -> connectionStateUpdates.onNext(ConnectionStateUpdate.withCookie(state, cookie)));
            }
        }
        // Subscribed after the lock is released, so onConnected and onFailure never run with this
        // object's monitor held.
        connection.connectAndAuth2(timeout, unit).subscribe(onConnected::run, onFailure::accept);
    }

    /**
     * True when the selected key's box is seen within the timeout, false when not.
     */
    @Override
    public Single<Boolean> scan(long timeout, TimeUnit unit) {
        InversVirtualKey key;
        synchronized (this) {
            key = virtualKey;
        }
        // The key was read under the lock. A later selectVirtualKey does not change which box this
        // scan looks for.
        if (key == null) {
            return Single.error(new NoSelectedKeyException());
        }
        return getDevice(key.getQnr(), timeout, unit)
                .map(device -> true)
                .onErrorResumeNext(e -> e instanceof TimeoutException ? Single.just(false) : Single.error(e));
    }

    /**
     * The connection is forgotten at once: a closed InversConnection has no state any more.
     */
    @Override
    public synchronized Completable disconnect() {
        InversConnection connection = this.connection;
        this.connection = null;
        // With no connection this completes at once, so repeated disconnects are harmless.
        return connection != null ? connection.close() : Completable.complete();
    }

    @Override
    public synchronized Completable close() {
        // Cleared before disconnecting, so any later connect fails with NoSelectedKeyException
        // until a key is selected.
        virtualKey = null;
        return disconnect();
    }

    @Override
    public synchronized Single<Boolean> lockAndImmobilize() {
        // Commands need only a connection object, not a CONNECTED state, unlike getVehicleData.
        return connection != null ? connection.lockAndImmobilize(COMMAND_TIMEOUT_SECONDS, TimeUnit.SECONDS) : Single.error(new DisconnectedException());
    }

    @Override
    public synchronized Single<Boolean> unlockAndMobilize() {
        return connection != null ? connection.unlockAndMobilize(COMMAND_TIMEOUT_SECONDS, TimeUnit.SECONDS) : Single.error(new DisconnectedException());
    }

    @Override
    public synchronized Single<Boolean> unlock() {
        return connection != null ? connection.unlock(COMMAND_TIMEOUT_SECONDS, TimeUnit.SECONDS) : Single.error(new DisconnectedException());
    }

    @Override
    public synchronized Single<Boolean> mobilize() {
        return connection != null ? connection.mobilize(COMMAND_TIMEOUT_SECONDS, TimeUnit.SECONDS) : Single.error(new DisconnectedException());
    }

    @Override
    public synchronized Single<Boolean> immobilize() {
        return connection != null ? connection.immobilize(COMMAND_TIMEOUT_SECONDS, TimeUnit.SECONDS) : Single.error(new DisconnectedException());
    }

    /**
     * Only a CONNECTED connection can be read.
     */
    @Override
    public synchronized Single<VehicleData> getVehicleData() {
        if (connection == null || connection.getConnectionState() != ConnectionState.CONNECTED) {
            return Single.error(new DisconnectedException());
        }
        return connection.getVehicleData();
    }

    @Override
    public synchronized ConnectionState getConnectionState(String cookie) {
        // Never null: no connection or another cookie reads as DISCONNECTED.
        return connection != null && connection.getCookie().equals(cookie) ? connection.getConnectionState() : ConnectionState.DISCONNECTED;
    }

    @Override
    public Observable<ConnectionStateUpdate> observeConnectionState() {
        // The same subject for this object's whole life. It is never completed.
        return connectionStateUpdates;
    }

    @Override
    public synchronized boolean pollConnectionState(String cookie) {
        return connection != null && connection.pollConnectionState(cookie);
    }

    @Override
    public Single<String> createSessionRequestToken() {
        return noSession();
    }

    @Override
    public Single<String> getSessionRequestToken() {
        return noSession();
    }

    @Override
    public Single<Boolean> isSessionOpen() {
        return noSession();
    }

    @Override
    public Single<Boolean> openSession(String sessionResponseToken) {
        return noSession();
    }

    /**
     * Session calls fail when subscribed, not when called.
     */
    private static <T> Single<T> noSession() {
        return Single.error(new UnsupportedOperationException("Invers keys carry their own token: there is no backend session"));
    }
}
