package com.solraria.kaas.ble;

import android.bluetooth.BluetoothGattService;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.solraria.kaas.ble.exception.BleAuthenticationException;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.connection.ConnectionFactory;
import com.solraria.kaas.ble.internal.connection.ConnectionModule;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

/**
 * One vehicle box. It holds its connection, so that any caller can end it with disconnect().
 */
public class KaasDevice {

    public enum Type {
        Rabbit,
        RemoteCloudKeyGenTwo
    }

    /**
     * The ATT header of a write; the MTU requested is the payload size plus this.
     */
    private static final int GATT_WRITE_MTU_OVERHEAD = 3;

    private final RxBleDevice rxBleDevice;
    private KaasDeviceConfig config;
    /**
     * config, connection and emitter are read and written only under this object's lock.
     */
    private Disposable connection;
    private FlowableEmitter<KaasBleConnection> emitter;
    /**
     * Volatile, so getKaasBleConnection and the cancellable can read it without the lock.
     */
    private volatile KaasBleConnection kaasBleConnection;

    KaasDevice(RxBleDevice rxBleDevice) {
        this.rxBleDevice = rxBleDevice;
    }

    public String getMacAddress() {
        return rxBleDevice.getMacAddress();
    }

    /**
     * Connects, builds the services of the box's type and authenticates. The authenticated
     * connection is emitted once; the Flowable then stays open until the link drops (an error) or
     * disconnect() ends it (completion).
     */
    public Flowable<KaasBleConnection> establishConnection(KaasDeviceConfig config) {
        return Flowable.<KaasBleConnection>create(emitter -> {
            synchronized (this) {
                this.config = config;
                this.emitter = emitter;
                // autoConnect false: a direct connection, which fails when the box is not in
                // reach.
                this.connection = rxBleDevice.establishConnection(false)
                        .flatMapSingle(rxBleConnection -> createConnection(rxBleConnection, config.getMtu()))
                        .flatMapSingle(kaasConnection -> authenticate(config.getAuthenticationController(), kaasConnection))
                        .subscribe(this::onAuthenticated, this::onConnectionError);
            }
            // A caller that gives up before the connection is authenticated ends the attempt.
            emitter.setCancellable(() -> {
                // Once authenticated, cancelling leaves the link up. Only disconnect() then ends
                // it.
                if (kaasBleConnection == null) {
                    disconnect();
                }
            });
        }, BackpressureStrategy.LATEST);
    }

    private static Single<KaasBleConnection> createConnection(RxBleConnection rxBleConnection, int mtu) {
        // The MTU is requested before discovery. The granted value is not passed on.
        return rxBleConnection.requestMtu(mtu + GATT_WRITE_MTU_OVERHEAD)
                .flatMap(grantedMtu -> rxBleConnection.discoverServices())
                .map(services -> {
                    Type type = typeOf(services);
                    return ConnectionFactory.create(new ConnectionModule(rxBleConnection, type), type);
                });
    }

    /**
     * The first matching service in discovery order decides the type. The exception fails the
     * connection and reaches onConnectionError.
     */
    private static Type typeOf(RxBleDeviceServices services) {
        for (BluetoothGattService service : services.getBluetoothGattServices()) {
            if (KaasBleProfile.Rabbit.SERVICE_UUID.equals(service.getUuid())) {
                return Type.Rabbit;
            }
            if (KaasBleProfile.RckTwo.SERVICE_UUID.equals(service.getUuid())) {
                return Type.RemoteCloudKeyGenTwo;
            }
        }
        throw new IllegalArgumentException("Device not compatible");
    }

    /**
     * Deferred, because an authenticator may throw when it is called.
     */
    private static Single<KaasBleConnection> authenticate(AuthenticationController controller, KaasBleConnection connection) {
        return Single.defer(() -> controller.authenticate(connection))
                .map(state -> {
                    // Any state other than SUCCESSFUL fails the connection. onConnectionError then
                    // releases it and passes the error on.
                    if (!state.isSuccessful()) {
                        throw new BleAuthenticationException("Authentication " + state);
                    }
                    return connection;
                });
    }

    /**
     * Runs under the lock that disconnect() and onConnectionError take, so it cannot interleave
     * with a release.
     */
    private synchronized void onAuthenticated(KaasBleConnection connection) {
        kaasBleConnection = connection;
        emitter.onNext(connection);
    }

    /**
     * A lost link or a failed authentication also ends the authentication.
     */
    private void onConnectionError(Throwable error) {
        // The emitter is taken and cleared under the lock but signalled outside it, so downstream
        // code never runs holding this device's lock. tryOnError drops the error if the subscriber
        // has already cancelled.
        FlowableEmitter<KaasBleConnection> current;
        synchronized (this) {
            current = emitter;
            release();
        }
        if (current != null) {
            current.tryOnError(error);
        }
    }

    /**
     * The authenticated connection, or null when there is none.
     */
    public KaasBleConnection getKaasBleConnection() {
        return kaasBleConnection;
    }

    public KaasBleConnection.BleConnectionState getConnectionState() {
        // Relies on equal names in both enums.
        return KaasBleConnection.BleConnectionState.valueOf(rxBleDevice.getConnectionState().name());
    }

    /**
     * The current state first, then each change.
     */
    public Flowable<KaasBleConnection.BleConnectionState> observeConnectionStateChanges() {
        return rxBleDevice.observeConnectionStateChanges()
                .map(state -> KaasBleConnection.BleConnectionState.valueOf(state.name()))
                .toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * Ends the link and the authentication, and completes the Flowable of establishConnection.
     */
    public void disconnect() {
        // A second call finds no emitter and signals nothing, so disconnect() may be called
        // repeatedly.
        FlowableEmitter<KaasBleConnection> current;
        synchronized (this) {
            current = emitter;
            release();
        }
        if (current != null) {
            current.onComplete();
        }
    }

    /**
     * Callers must hold the lock. Nulling config makes revoke() run at most once per established
     * config.
     */
    private void release() {
        if (connection != null) {
            connection.dispose();
            connection = null;
        }
        if (config != null) {
            config.getAuthenticationController().revoke();
            config = null;
        }
        kaasBleConnection = null;
        emitter = null;
    }
}
