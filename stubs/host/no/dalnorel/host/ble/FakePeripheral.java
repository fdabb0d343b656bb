/*
 * Imitates an RxAndroidBle device and its connection on top of a box's GATT server code, answering
 * on a single thread per peripheral; where it departs from the library is noted at those members.
 */
package no.dalnorel.host.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.polidea.rxandroidble2.ConnectionParameters;
import com.polidea.rxandroidble2.NotificationSetupMode;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleCustomOperation;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble2.internal.Priority;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in: one Bluetooth LE peripheral in range of the phone (FakeRxBleClient), seen through
 * RxAndroidBle as an RxBleDevice and, once connected, an RxBleConnection. A box subclasses it
 * with its services and its GATT server side (reads, writes, notifications). Every answer comes
 * asynchronously and in order on the peripheral's own thread, as GATT callbacks do.
 */
public abstract class FakePeripheral implements RxBleDevice {

    private static final int DEFAULT_MTU = 23;

    private final String name;
    private final String macAddress;
    private final int maxMtu;
    private final Map<UUID, List<UUID>> services;
    /**
     * The GATT server's thread: reads, writes and notifications run on it in order.
     */
    private final Scheduler gattScheduler = Schedulers.from(Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "fake-peripheral-" + getName());
        thread.setDaemon(true);
        return thread;
    }));
    private final BehaviorSubject<RxBleConnection.RxBleConnectionState> connectionState =
            BehaviorSubject.createDefault(RxBleConnection.RxBleConnectionState.DISCONNECTED);
    /** Set on the GATT thread while an operation runs: what it sends after its answer. */
    private final ThreadLocal<List<Runnable>> afterAnswer = new ThreadLocal<>();
    private Link link;

    /**
     * @param services each service UUID with its characteristic UUIDs
     */
    protected FakePeripheral(String name, String macAddress, int maxMtu, Map<UUID, List<UUID>> services) {
        this.name = name;
        this.macAddress = macAddress;
        this.maxMtu = maxMtu;
        this.services = services;
    }

    /** The value the phone reads; runs on the GATT thread. */
    protected abstract byte[] onRead(UUID characteristic) throws Exception;

    /** A value the phone writes; runs on the GATT thread, before the write is acknowledged. */
    protected abstract void onWrite(UUID characteristic, byte[] value) throws Exception;

    /** The link has ended, from either side. */
    protected void onDisconnected() {}

    /**
     * Notifies the phone. A value sent while a read or write is handled goes out after that
     * operation's answer, as on a real link, so the phone can react to the answer first. Lost
     * when nobody listens.
     */
    protected void sendNotification(UUID characteristic, byte[] value) {
        gattLater(() -> {
            Link link = currentLink();
            if (link != null) link.notifications(characteristic).onNext(value);
        });
    }

    /** The peripheral ends the link; the phone sees BleDisconnectedException. */
    protected void dropLink() {
        gattLater(() -> end(currentLink()));
    }

    private void gattLater(Runnable task) {
        List<Runnable> afterAnswer = this.afterAnswer.get();
        if (afterAnswer != null) {
            afterAnswer.add(task);
        } else {
            gattScheduler.scheduleDirect(task);
        }
    }

    private synchronized Link currentLink() {
        return link;
    }

    private void end(Link ended) {
        synchronized (this) {
            if (ended == null || ended != link) return;
            link = null;
        }
        connectionState.onNext(RxBleConnection.RxBleConnectionState.DISCONNECTED);
        onDisconnected();
        for (ObservableEmitter<?> watcher : ended.watchers) {
            watcher.tryOnError(new BleDisconnectedException(macAddress));
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
    }

    @Override
    public RxBleConnection.RxBleConnectionState getConnectionState() {
        return connectionState.getValue();
    }

    @Override
    public Observable<RxBleConnection.RxBleConnectionState> observeConnectionStateChanges() {
        return connectionState.distinctUntilChanged();
    }

    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
        return establishConnection(autoConnect, new Timeout(30, TimeUnit.SECONDS));
    }

    /**
     * Emits the connection and stays open; disposing it ends the link, and a link ended by the
     * peripheral fails it with BleDisconnectedException.
     */
    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect, Timeout timeout) {
        // Both autoConnect and the timeout are ignored here: the link comes up on the GATT
        // thread's next turn and never times out, whereas the library applies the timeout to the
        // connection attempt.
        return Observable.<RxBleConnection>create(emitter -> {
            Link newLink = new Link();
            synchronized (this) {
                if (link != null) {
                    emitter.onError(new BleAlreadyConnectedException(macAddress));
                    return;
                }
                link = newLink;
            }
            connectionState.onNext(RxBleConnection.RxBleConnectionState.CONNECTING);
            newLink.watchers.add(emitter);
            emitter.setCancellable(() -> end(newLink));
            gattScheduler.scheduleDirect(() -> {
                if (currentLink() != newLink) return;
                connectionState.onNext(RxBleConnection.RxBleConnectionState.CONNECTED);
                emitter.onNext(newLink);
            });
        });
    }

    /**
     * One connection; every operation fails with BleDisconnectedException once it has ended.
     */
    private final class Link implements RxBleConnection {
        /** Failed with BleDisconnectedException when the link ends; disposed ones drop it. */
        final List<ObservableEmitter<?>> watchers = new CopyOnWriteArrayList<>();
        private final Map<UUID, PublishSubject<byte[]>> notifications = new ConcurrentHashMap<>();
        private volatile int mtu = DEFAULT_MTU;

        PublishSubject<byte[]> notifications(UUID characteristic) {
            return notifications.computeIfAbsent(characteristic, uuid -> PublishSubject.create());
        }

        /**
         * Runs the operation on the GATT thread, answers, then sends what the operation queued.
         */
        private <T> Single<T> gatt(Callable<T> operation) {
            return Single.create(emitter -> gattScheduler.scheduleDirect(() -> {
                List<Runnable> queued = new ArrayList<>();
                afterAnswer.set(queued);
                try {
                    if (currentLink() != this) throw new BleDisconnectedException(macAddress);
                    T result = operation.call();
                    afterAnswer.set(null);
                    emitter.onSuccess(result);
                } catch (Exception e) {
                    afterAnswer.set(null);
                    emitter.tryOnError(e);
                }
                for (Runnable task : queued) gattScheduler.scheduleDirect(task);
            }));
        }

        private List<BluetoothGattService> gattServices() {
            List<BluetoothGattService> result = new ArrayList<>();
            for (Map.Entry<UUID, List<UUID>> service : services.entrySet()) {
                BluetoothGattService gattService = new BluetoothGattService(service.getKey(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                for (UUID characteristic : service.getValue()) {
                    // Every characteristic is offered as readable, writable and notifiable, in a
                    // primary service and with no descriptors, whatever the box handles; the
                    // library reports what the device itself advertises.
                    gattService.addCharacteristic(new BluetoothGattCharacteristic(characteristic,
                            BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                            BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
                }
                result.add(gattService);
            }
            return result;
        }

        @Override
        public Single<RxBleDeviceServices> discoverServices() {
            return gatt(() -> new RxBleDeviceServices(gattServices()));
        }

        @Override
        public Single<RxBleDeviceServices> discoverServices(long timeout, TimeUnit timeUnit) {
            // The timeout is ignored, unlike the library, which fails a discovery that runs past
            // it.
            return discoverServices();
        }

        @Override
        public Single<BluetoothGattCharacteristic> getCharacteristic(UUID characteristicUuid) {
            return discoverServices().flatMap(services -> services.getCharacteristic(characteristicUuid));
        }

        /**
         * Emits the characteristic's (hot) notification stream once set up, and fails with
         * BleDisconnectedException when the link ends.
         */
        @Override
        public Observable<Observable<byte[]>> setupNotification(UUID characteristicUuid) {
            return gatt(() -> (Observable<byte[]>) notifications(characteristicUuid)).toObservable()
                    .mergeWith(Observable.create(watcher -> {
                        watchers.add(watcher);
                        if (currentLink() != this) watcher.tryOnError(new BleDisconnectedException(macAddress));
                    }));
        }

        @Override
        public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic) {
            return setupNotification(characteristic.getUuid());
        }

        @Override
        public Observable<Observable<byte[]>> setupNotification(UUID characteristicUuid, NotificationSetupMode setupMode) {
            // The setup mode is ignored, unlike the library, where it changes how notifications
            // are enabled on the peripheral.
            return setupNotification(characteristicUuid);
        }

        @Override
        public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic characteristic, NotificationSetupMode setupMode) {
            return setupNotification(characteristic.getUuid());
        }

        @Override
        public Observable<Observable<byte[]>> setupIndication(UUID characteristicUuid) {
            // Indications are set up exactly as notifications here; the library enables
            // indications on the characteristic instead.
            return setupNotification(characteristicUuid);
        }

        @Override
        public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic) {
            return setupNotification(characteristic.getUuid());
        }

        @Override
        public Observable<Observable<byte[]>> setupIndication(UUID characteristicUuid, NotificationSetupMode setupMode) {
            return setupNotification(characteristicUuid);
        }

        @Override
        public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic characteristic, NotificationSetupMode setupMode) {
            return setupNotification(characteristic.getUuid());
        }

        @Override
        public Single<byte[]> readCharacteristic(UUID characteristicUuid) {
            return gatt(() -> onRead(characteristicUuid));
        }

        @Override
        public Single<byte[]> readCharacteristic(BluetoothGattCharacteristic characteristic) {
            return readCharacteristic(characteristic.getUuid());
        }

        @Override
        public Single<byte[]> writeCharacteristic(UUID characteristicUuid, byte[] data) {
            return gatt(() -> {
                onWrite(characteristicUuid, data);
                return data;
            });
        }

        @Override
        public Single<byte[]> writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
            return writeCharacteristic(characteristic.getUuid(), data);
        }

        @Override
        public Single<Integer> requestMtu(int mtu) {
            return gatt(() -> this.mtu = Math.max(DEFAULT_MTU, Math.min(mtu, maxMtu)));
        }

        @Override
        public int getMtu() {
            return mtu;
        }

        @Override
        public LongWriteOperationBuilder createNewLongWriteBuilder() {
            // This and every operation below it throw UnsupportedOperationException when called
            // (long writes, descriptor reads and writes, connection priority, parameter updates,
            // RSSI and custom operations), where the library performs them.
            throw new UnsupportedOperationException();
        }

        @Override
        public Single<byte[]> readDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Single<byte[]> readDescriptor(BluetoothGattDescriptor descriptor) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Completable writeDescriptor(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, byte[] data) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Completable writeDescriptor(BluetoothGattDescriptor descriptor, byte[] data) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Completable requestConnectionPriority(int connectionPriority, long delay, TimeUnit timeUnit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Observable<ConnectionParameters> observeConnectionParametersUpdates() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Single<Integer> readRssi() {
            throw new UnsupportedOperationException();
        }

        @Override
        public <T> Observable<T> queue(RxBleCustomOperation<T> operation) {
            throw new UnsupportedOperationException();
        }

        @Override
        public <T> Observable<T> queue(RxBleCustomOperation<T> operation, Priority priority) {
            throw new UnsupportedOperationException();
        }
    }
}
