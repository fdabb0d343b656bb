package com.solraria.kaas.ble;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds vehicle boxes by their Bluetooth name and keeps each one found as a KaasDevice.
 */
public class KaasBleClient {

    /**
     * The names equal those of RxBleClient.State.
     */
    public enum State {
        BLUETOOTH_NOT_AVAILABLE,
        LOCATION_PERMISSION_NOT_GRANTED,
        BLUETOOTH_NOT_ENABLED,
        LOCATION_SERVICES_NOT_ENABLED,
        READY
    }

    private final RxBleClient rxBleClient;
    /**
     * Keyed by Bluetooth name. Scan results and lookups may come from different threads.
     */
    private final Map<String, KaasDevice> devices = new ConcurrentHashMap<>();

    private KaasBleClient(RxBleClient rxBleClient) {
        this.rxBleClient = rxBleClient;
    }

    public static KaasBleClient create(Context context) {
        return new KaasBleClient(RxBleClient.create(context));
    }

    /**
     * The current state first, then each change.
     */
    public Flowable<State> observeStateChanges() {
        // fromCallable reads the state at subscription. distinctUntilChanged drops a first change
        // event that only repeats it.
        return Observable.concat(Observable.fromCallable(rxBleClient::getState), rxBleClient.observeStateChanges())
                .distinctUntilChanged()
                .map(state -> State.valueOf(state.name()))
                .toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * Scans until a box advertises under this name; callers set the time limit.
     */
    public Single<KaasScanResult> scanKaasDevice(String bluetoothName) {
        // firstOrError stops the scan after the first match. Without a caller's timeout, the scan
        // runs until a match appears.
        return rxBleClient.scanBleDevices(
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                new ScanFilter.Builder().setDeviceName(bluetoothName).build())
                .firstOrError()
                .map(scanResult -> new KaasScanResult(deviceFor(bluetoothName, scanResult.getBleDevice())));
    }

    /**
     * The device found under this name by an earlier scan, or null.
     */
    public KaasDevice getKaasDevice(String bluetoothName) {
        return devices.get(bluetoothName);
    }

    private KaasDevice deviceFor(String bluetoothName, RxBleDevice rxBleDevice) {
        KaasDevice device = devices.get(bluetoothName);
        // The same name seen at a different MAC address replaces the stored device. The old
        // KaasDevice is no longer returned, and its connection is not ended here.
        if (device == null || !device.getMacAddress().equals(rxBleDevice.getMacAddress())) {
            device = new KaasDevice(rxBleDevice);
            devices.put(bluetoothName, device);
        }
        return device;
    }
}
