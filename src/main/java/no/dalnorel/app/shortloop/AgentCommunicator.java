package no.dalnorel.app.shortloop;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

import no.dalnorel.app.util.Consumer;

/**
 * What a JavaScript bridge drives: one vehicle-key backend (KaaS or Invers) with its session,
 * virtual key, connection, commands and vehicle data.
 */
public interface AgentCommunicator {

    /**
     * The returned Single resolves with the box's or backend's answer; what a false result means
     * is up to the implementation.
     */
    Single<Boolean> lockAndImmobilize();

    Single<Boolean> unlockAndMobilize();

    Single<Boolean> unlock();

    Single<Boolean> mobilize();

    Single<Boolean> immobilize();

    Single<VehicleData> getVehicleData();

    /**
     * The cookie names this connection; getConnectionState, pollConnectionState and each
     * ConnectionStateUpdate are keyed by it.
     */
    void connect(String cookie, long timeout, TimeUnit unit, Runnable onConnected, Consumer<Throwable> onFailure);

    /**
     * The callback form as a Completable. An error after success (onFailure once connected) is
     * dropped, since the Completable has already ended.
     */
    default Completable connect(String cookie, long timeout, TimeUnit unit) {
        return Completable.create(emitter -> connect(cookie, timeout, unit, emitter::onComplete, emitter::tryOnError));
    }

    Single<String> selectVirtualKey(String virtualKey);

    Single<Boolean> scan(long timeout, TimeUnit unit);

    Completable disconnect();

    Completable close();

    Single<String> createSessionRequestToken();

    Single<String> getSessionRequestToken();

    Single<Boolean> isSessionOpen();

    Single<Boolean> openSession(String sessionResponseToken);

    ConnectionState getConnectionState(String cookie);

    /**
     * Carries updates for every cookie; filter them with ConnectionStateUpdate.relevantFor.
     */
    Observable<ConnectionStateUpdate> observeConnectionState();

    boolean pollConnectionState(String cookie);

    /**
     * Lifecycle hooks that do nothing unless an implementation overrides them.
     */
    default void onResume() {}

    default void onPause() {}
}
