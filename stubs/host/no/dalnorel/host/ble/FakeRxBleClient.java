package no.dalnorel.host.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleScanResult;
import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.scan.BackgroundScanner;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in: the phone's Bluetooth LE stack as RxAndroidBle shows it, with the stand-in boxes
 * (FakePeripheral subclasses) in radio range. Its state follows the Robolectric phone: Bluetooth
 * adapter, location permission and location services. There is one per application, handed out
 * by ShadowRxBleClient; tests add the boxes with add().
 */
public final class FakeRxBleClient extends RxBleClient {

    private static FakeRxBleClient instance;

    private final Context context;
    private final List<FakePeripheral> peripherals = new CopyOnWriteArrayList<>();

    private FakeRxBleClient(Context context) {
        this.context = context;
    }

    /**
     * Robolectric makes a new Application for every test, and with it a new client.
     */
    static synchronized FakeRxBleClient get(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new FakeRxBleClient(application);
        }
        return instance;
    }

    public void add(FakePeripheral peripheral) {
        peripherals.add(peripheral);
    }

    /**
     * In the order RxAndroidBle checks them.
     */
    @Override
    public State getState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return State.BLUETOOTH_NOT_AVAILABLE;
        if (!isScanRuntimePermissionGranted()) return State.LOCATION_PERMISSION_NOT_GRANTED;
        if (!adapter.isEnabled()) return State.BLUETOOTH_NOT_ENABLED;
        if (!context.getSystemService(LocationManager.class).isLocationEnabled()) return State.LOCATION_SERVICES_NOT_ENABLED;
        return State.READY;
    }

    /**
     * As RxAndroidBle: changes only, as the phone broadcasts them (adapter state, location mode).
     * While the location permission is missing it is checked about once a second; the state at the
     * moment it is granted is reported too.
     */
    @Override
    public Observable<State> observeStateChanges() {
        Observable<State> states = Observable.<State>create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    emitter.onNext(getState());
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(LocationManager.MODE_CHANGED_ACTION);
            context.registerReceiver(receiver, filter);
            emitter.setCancellable(() -> context.unregisterReceiver(receiver));
        }).startWith(Observable.fromCallable(this::getState)).distinctUntilChanged();
        return Observable.interval(1, 1, TimeUnit.SECONDS).startWith(0L)
                .takeWhile(tick -> !isScanRuntimePermissionGranted())
                .count()
                .flatMapObservable(checks -> states.skip(checks == 0 ? 1 : 0));
    }

    @Override
    public boolean isScanRuntimePermissionGranted() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public String[] getRecommendedScanRuntimePermissions() {
        return new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * Each box in range that matches a filter (by name and address) is reported once, a few ms
     * later; the scan then runs until it is disposed. A phone that can't scan fails it as
     * RxAndroidBle does.
     */
    @Override
    public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... scanFilters) {
        return Observable.defer(() -> {
            State state = getState();
            if (state != State.READY) {
                return Observable.error(new BleScanException(scanFailure(state)));
            }
            List<ScanResult> results = new ArrayList<>();
            for (FakePeripheral peripheral : peripherals) {
                if (matches(peripheral, scanFilters)) {
                    // Fixed RSSI and no scan record; RxAndroidBle reports the measured RSSI and
                    // the advertised record.
                    results.add(new ScanResult(peripheral, -60, SystemClock.elapsedRealtimeNanos(), ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, null));
                }
            }
            return Observable.fromIterable(results).delay(5, TimeUnit.MILLISECONDS).concatWith(Observable.never());
        });
    }

    /**
     * Only the filter's name and address are matched, and scanSettings is ignored; RxAndroidBle
     * applies every field of the filter and the settings.
     */
    private static boolean matches(FakePeripheral peripheral, ScanFilter... scanFilters) {
        for (ScanFilter filter : scanFilters) {
            if ((filter.getDeviceName() == null || filter.getDeviceName().equals(peripheral.getName()))
                    && (filter.getDeviceAddress() == null || filter.getDeviceAddress().equals(peripheral.getMacAddress()))) {
                return true;
            }
        }
        return scanFilters.length == 0;
    }

    private static int scanFailure(State state) {
        switch (state) {
            case BLUETOOTH_NOT_AVAILABLE: return BleScanException.BLUETOOTH_NOT_AVAILABLE;
            case LOCATION_PERMISSION_NOT_GRANTED: return BleScanException.LOCATION_PERMISSION_MISSING;
            case BLUETOOTH_NOT_ENABLED: return BleScanException.BLUETOOTH_DISABLED;
            default: return BleScanException.LOCATION_SERVICES_DISABLED;
        }
    }

    @Override
    public RxBleDevice getBleDevice(String macAddress) {
        for (FakePeripheral peripheral : peripherals) {
            if (peripheral.getMacAddress().equals(macAddress)) return peripheral;
        }
        // RxAndroidBle returns a device for any valid address; this stub throws for one that was
        // not added.
        throw new UnsupportedOperationException("No stand-in box with address " + macAddress);
    }

    @Override
    public Set<RxBleDevice> getBondedDevices() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BackgroundScanner getBackgroundScanner() {
        throw new UnsupportedOperationException();
    }
}
