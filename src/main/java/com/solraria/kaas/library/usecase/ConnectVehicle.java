/*
 * Connects over Bluetooth to the vehicle of the selected virtual key. buildFlowable checks the
 * session flag and loads the selected key. connect then scans for the key's Bluetooth name, and
 * connectDevice builds a device configuration with an authentication controller chosen by module
 * type and opens the connection. One timer bounds the scan and the connection together.
 * handleError maps the library errors to SDK exceptions, using the instance flag deviceFound to
 * tell a scan timeout from a connection timeout. The durations of the scan and of the whole
 * connection are logged.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.KaasDeviceConfig;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.exception.BleAuthenticationException;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.Callable;
import com.solraria.kaas.library.Checks;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.exception.ble.KaaSBleAuthenticationException;
import com.solraria.kaas.library.exception.ble.KaaSBleConnectionTimeoutException;
import com.solraria.kaas.library.exception.ble.KaaSBleDisconnectedException;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.exception.ble.KaaSBleScanDeviceNotFoundException;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.internal.authentication.RckTwoAuthenticationController;
import com.solraria.kaas.library.internal.authentication.TlsAuthenticationController;
import com.solraria.kaas.library.internal.ecu.EcuCommandReceiver;
import com.solraria.kaas.library.internal.ecu.EcuMessageSender;
import com.solraria.kaas.library.internal.timesync.TimeSynchronizer;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.logging.Plop;
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

/**
 * The raw UseCase type means params arrive as Object and are cast to Params, so any other argument
 * type fails with ClassCastException when the flowable is built.
 */
public class ConnectVehicle extends UseCase {
    // Set once the scan has found the device, so that a timeout is reported as a connection timeout
    // instead of a device not found.
    private boolean deviceFound = false;
    private final SelectedVirtualKeyProvider keySource;
    private final TimeSynchronizer timeSynchronizer;
    private final KaasPreferences session;
    private final KaasBleClient bleClient;
    private final VirtualKeyRepository virtualKeyRepository;
    private final SecurityController securityController;
    private final EcuMessageSender ecuMessageSender;
    private final EcuCommandReceiver ecuCommandReceiver;
    private final AuthenticationController authentication;

    @Override
    public final Flowable buildFlowable(Object o) {
        // The cast comes before the session check, so a non-Params argument throws even when the
        // session is closed.
        Params params = (Params) o;
        // With the session closed, no scan starts and subscribers receive SessionClosedException
        // at once.
        if (!this.session.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
            return Flowable.error(
                    new SessionClosedException("SDK session is closed, call KAAS#openSession() first")
            );
        }

        // Holds the subscribe time for logTotal. It is created per build, so separate calls do not
        // mix their measurements, and the AtomicReference lets both lambdas share it.
        final AtomicReference<DateTime> completeConnectionTimeMeasure = new AtomicReference<>();

        // The selected key arrives as a Single and is turned into a Flowable so it can flatMap
        // into connect. doOnSubscribe sits below the flatMap, so the clock starts when the whole
        // chain is subscribed. logTotal runs per emitted result and does not run on error.
        return this.keySource
                .getSelectedVirtualKey()
                .toFlowable()
                .flatMap(vkp -> this.connect(params, vkp))
                .doOnSubscribe(subscription -> markStart(completeConnectionTimeMeasure, subscription))
                .doOnNext(result -> logTotal(completeConnectionTimeMeasure, result));
    }

    @Inject
    ConnectVehicle(
            ThreadExecutor threadExecutor,
            PostExecutionThread postExecutionThread,
            KaasPreferences session,
            KaasBleClient bleClient,
            VirtualKeyRepository virtualKeyRepository,
            SelectedVirtualKeyProvider keySource,
            TimeSynchronizer timeSynchronizer,
            SecurityController securityController,
            EcuMessageSender ecuMessageSender,
            EcuCommandReceiver ecuCommandReceiver
    ) {
        super(threadExecutor, postExecutionThread);

        this.keySource = keySource;
        this.timeSynchronizer = timeSynchronizer;
        this.session = session;
        this.bleClient = bleClient;
        this.virtualKeyRepository = virtualKeyRepository;
        this.securityController = securityController;
        this.ecuMessageSender = ecuMessageSender;
        this.ecuCommandReceiver = ecuCommandReceiver;
        this.authentication = null;
    }

    @Override
    public final Callable single(Object param) {
        return super.single(param);
    }

    @Override
    public final Callable flowable(Object param) {
        return super.flowable(param);
    }

    @Override
    protected final String getName() {
        return "ConnectVehicle";
    }

    /**
     * The signature matches doOnSubscribe's consumer, and only the current time is recorded.
     */
    private static void markStart(final AtomicReference<DateTime> start, final Subscription subscription) throws Exception {
        start.set(new DateTime());
    }

    /**
     * Logs the interval from markStart's time to now; the ConnectionResult itself is not read.
     */
    private static void logTotal(final AtomicReference<DateTime> start, final ConnectionResult result) throws Exception {
        Plop.d("[SPEED] [COMPLETE CONNECTION] [%s]", Utils.parseToIntervalTime(start.get(), new DateTime()));
    }

    /**
     * Scan timing is kept per attempt in startScan. The scan yields one KaasScanResult, which is
     * turned into a Flowable so connectDevice can return a stream.
     */
    private Publisher<ConnectionResult> connect(Params params, VirtualKeyPrivate vkp) throws Exception {
        final AtomicReference<DateTime> startScan = new AtomicReference<>();

        // The timeout operator is subscribed together with the scan, so the first-item timer
        // covers the scan and the connection combined. If no ConnectionResult arrives within
        // params.timeout in params.timeUnit, a TimeoutException is raised. After the first item,
        // Flowable.never means later items have no deadline. For example, with 10 seconds, a 4
        // second scan plus a 5 second connection succeeds, while 7 plus 5 times out.
        // onErrorResumeNext comes after the timeout operator so that the TimeoutException is
        // mapped too.
        return this.bleClient
                .scanKaasDevice(vkp.getBluetoothName())
                .doOnSubscribe(disposable -> this.startScan(startScan, disposable))
                .doOnSuccess(kaasDevice -> this.endScan(startScan, kaasDevice))
                .toFlowable()
                .flatMap(kaasDevice -> this.connectDevice(vkp, params, kaasDevice))
                .timeout(
                        Flowable.timer(params.timeout, params.timeUnit),
                        timeout -> Flowable.never()
                )
                .onErrorResumeNext((Throwable error) -> handleError(params, error));
    }

    /**
     * Resets the flag at every subscription, so a second attempt on the same instance starts with
     * deviceFound false. The flag lives on the instance, not per call.
     */
    private void startScan(AtomicReference<DateTime> startScan, Disposable disposable) throws Exception {
        this.deviceFound = false;
        startScan.set(new DateTime());
    }

    /**
     * Runs when the scan succeeds and before connectDevice, so a timeout after this point counts
     * as a connection timeout.
     */
    private void endScan(AtomicReference<DateTime> startScan, KaasScanResult kaasDevice) throws Exception {
        this.deviceFound = true;
        Plop.d("[SPEED] [SCAN VEHICLE BEFORE CONNECTION] [%s]", Utils.parseToIntervalTime(startScan.get(), new DateTime()));
    }

    /**
     * A device that is already connected returns SUCCESSFUL at once, without building a
     * configuration or authenticating again.
     */
    private Publisher<ConnectionResult> connectDevice(VirtualKeyPrivate vkp, Params params, KaasScanResult kaasScanResult) throws Exception {
        final KaasDevice kaasDevice = kaasScanResult.getKaasDevice();

        if (kaasDevice.getConnectionState().isConnected()) {
            return Flowable.just(ConnectionResult.SUCCESSFUL);
        }

        KaasDeviceConfig deviceConfig;

        boolean disableDeviceTimeSynchronization = params.disableDeviceTimeSynchronization;

        // A configuration built from an injected authentication controller is replaced below by the
        // virtual key based one.
        if (Checks.isNotNull(this.authentication)) {
            if (vkp.getSharedDeviceModuleType() == ModuleType.RCK_2) {
                deviceConfig = new KaasDeviceConfig.Builder(
                        authentication,
                        244
                ).build();
            } else {
                deviceConfig = new KaasDeviceConfig.Builder(
                        authentication,
                        244
                ).build();
            }
        }

        // RCK_2 modules use RckTwoAuthenticationController, which takes no time synchronization
        // flag; all other types use TlsAuthenticationController with it.
        if (vkp.getSharedDeviceModuleType() == ModuleType.RCK_2) {
            deviceConfig = new KaasDeviceConfig.Builder(
                    new RckTwoAuthenticationController(
                            this.ecuMessageSender,
                            this.ecuCommandReceiver,
                            this.timeSynchronizer,
                            this.securityController,
                            this.virtualKeyRepository,
                            vkp
                    ),
                    244
            ).build();
        } else {
            deviceConfig = new KaasDeviceConfig.Builder(
                    new TlsAuthenticationController(
                            this.ecuMessageSender,
                            this.ecuCommandReceiver,
                            this.timeSynchronizer,
                            this.securityController,
                            this.virtualKeyRepository,
                            vkp,
                            disableDeviceTimeSynchronization
                    ),
                    244
            ).build();
        }

        // Each value emitted by establishConnection becomes SUCCESSFUL. Errors flow on to the
        // timeout and to handleError in connect.
        return kaasDevice
                .establishConnection(deviceConfig)
                .map(con -> ConnectionResult.SUCCESSFUL);
    }

    /**
     * Tests the error against three types in a fixed order. Any other error is wrapped in
     * KaaSBleException, which is given the original error.
     */
    private Publisher<ConnectionResult> handleError(Params params, Throwable error) {
        if (error instanceof BleAuthenticationException) {
            // Passing a constructor reference makes Flowable.error create a fresh exception for
            // each subscriber.
            return Flowable.error(KaaSBleAuthenticationException::new);
        }

        if (error instanceof BleDisconnectedException) {
            return Flowable.error(KaaSBleDisconnectedException::new);
        }

        // deviceFound decides which timeout is reported. False means the timer fired during the
        // scan, giving KaaSBleScanDeviceNotFoundException. True means the device was found but the
        // connection did not finish, giving KaaSBleConnectionTimeoutException with the configured
        // timeout.
        if (error instanceof TimeoutException) {
            if (this.deviceFound) {
                return Flowable.error(new KaaSBleConnectionTimeoutException(params.timeout));
            } else {
                return Flowable.error(KaaSBleScanDeviceNotFoundException::new);
            }
        }

        return Flowable.error(new KaaSBleException(error));
    }

    /**
     * Immutable settings that ConnectVehicle reads directly. The constructor is private, so
     * instances come only from Builder.
     */
    public static final class Params {
        private final long timeout;
        private final TimeUnit timeUnit;
        private final boolean disableDeviceTimeSynchronization;

        private Params(long timeout, TimeUnit timeUnit, boolean disableDeviceTimeSynchronization) {
            this.timeout = timeout;
            this.timeUnit = timeUnit;
            this.disableDeviceTimeSynchronization = disableDeviceTimeSynchronization;
        }

        @Override
        public final String toString() {
            return "Params{" +
                    "timeout=" + this.timeout +
                    ", timeUnit=" + this.timeUnit +
                    ", disableDeviceTimeSynchronization=" + this.disableDeviceTimeSynchronization +
                    '}';
        }

        /**
         * Unset fields keep the Java defaults: timeout 0, timeUnit null, and the flag false, so
         * time synchronization is not disabled. A null timeUnit reaches Flowable.timer in connect,
         * which rejects a null unit, so timeout must be called before build.
         */
        public static final class Builder {
            private long timeout;
            private TimeUnit timeUnit;
            private boolean disableDeviceTimeSynchronization;

            public final Builder timeout(long timeout, TimeUnit timeUnit) {
                this.timeout = timeout;
                this.timeUnit = timeUnit;
                return this;
            }

            /**
             * The flag is passed only to TlsAuthenticationController; keys of module type RCK_2 do
             * not use it.
             */
            public final Builder disableDeviceTimeSynchronization(boolean disableDeviceTimeSynchronization) {
                this.disableDeviceTimeSynchronization = disableDeviceTimeSynchronization;
                return this;
            }

            public final Params build() {
                return new Params(this.timeout, this.timeUnit, this.disableDeviceTimeSynchronization);
            }
        }
    }
}
