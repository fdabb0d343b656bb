/*
 * Reports whether the vehicle for the selected virtual key is within Bluetooth range. After the
 * session check, the selected key's Bluetooth name drives a BLE scan bounded by the caller's
 * timeout: any scan result means VISIBLE, a timeout means NOT_VISIBLE, and every other error is
 * passed on. The time from subscription to success is logged, with startTime carrying the
 * subscribe moment to the success callback.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.joda.time.DateTime;

/**
 * This class scans for vehicle devices via {@link KaasBleClient}.
 */
public class ScanVehicle extends UseCase<ScanResult, ScanVehicle.Params>
{

    private final KaasPreferences           sessionState;
    private final SelectedVirtualKeyProvider virtualKeySource;
    private final KaasBleClient            bleClient;

    @Inject
    public ScanVehicle(ThreadExecutor               executor,
                PostExecutionThread          scheduler,
                KaasPreferences               sessionState,
                KaasBleClient                bleClient,
                SelectedVirtualKeyProvider     virtualKeySource)
    {
        // This constructor passes no CloseSession, so UseCase does not close the session on an
        // unauthorized API error here.
        super(executor, scheduler);
        this.virtualKeySource = virtualKeySource;
        this.sessionState     = sessionState;
        this.bleClient        = bleClient;
    }

    @Override
    protected final Single<ScanResult> buildSingle(final Params params)
    {
        // Checked when the Single is built, before any key lookup or scan.
        if (!sessionState.getBoolean(KaasPreferences.Key.SESSION_OPEN))
        {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // A holder is needed because lambdas can only capture effectively final variables; it is
        // created per build, so each built Single has its own start time, and each new
        // subscription to that Single overwrites it.
        final AtomicReference<DateTime> startTime = new AtomicReference<>();

        // params must be non-null; its timeout and unit are read only once the selected key
        // arrives. A failing key lookup skips the scan and reaches the caller as is.
        return virtualKeySource.getSelectedVirtualKey()
                               .flatMap((Function<VirtualKeyPrivate, SingleSource<ScanResult>>)virtualKey ->
                               {
                                   // a scan that times out means the vehicle is not visible
                                   return bleClient.scanKaasDevice(virtualKey.getBluetoothName()).timeout(params.timeout, params.timeUnit)
                                                                    .map(kaasScanResult ->
                                                                         {
                                                                             // The contents of the scan result are ignored;
                                                                             // receiving one at all is what makes the vehicle
                                                                             // visible.
                                                                             return ScanResult.VISIBLE;
                                                                         })
                                                                    .onErrorResumeNext(throwable ->
                                                                                       {
                                                                                           // timeout raises TimeoutException when no result
                                                                                           // comes within the given time, e.g. Params.of(5,
                                                                                           // SECONDS) gives up after five seconds.
                                                                                           if (throwable instanceof TimeoutException)
                                                                                           {
                                                                                               return Single.just(ScanResult.NOT_VISIBLE);
                                                                                           }
                                                                                           else
                                                                                           {
                                                                                               return Single.error(throwable);
                                                                                           }
                                                                                       });
                               }).doOnSubscribe(disposable -> {
                                    // Because this sits outside the flatMap, the measured time
                                    // covers the key lookup as well as the scan.
                                    startTime.set(new DateTime());
                                })
                               .doOnSuccess(scanResult ->
                                            {
                                            // Logged for both VISIBLE and NOT_VISIBLE, so a
                                            // timed-out scan logs about the timeout plus the key
                                            // lookup time.
                                            Plop.d("[SPEED] [SCAN VEHICLE] [%s]",
                                            Utils.parseToIntervalTime(startTime.get(),
                                                    new DateTime()));

                                            });
    }

    @Override
    protected final String getName()
    {
        return "ScanVehicle";
    }

    /**
     * Instances come only from of(), since the constructor is private.
     */
    public final static class Params
    {
        private final long     timeout;
        private final TimeUnit timeUnit;

        private Params(long timeout, TimeUnit timeUnit)
        {
            this.timeout  = timeout;
            this.timeUnit = timeUnit;
        }

        public static Params of(final long timeout, final TimeUnit timeUnit)
        {
            return new Params(timeout, timeUnit);
        }

        /**
         * UseCase logging calls this to print the params on success, error and abort.
         */
        @Override
        public final String toString()
        {
            return "Params{" +
                   "timeout=" + timeout +
                   ", timeUnit=" + timeUnit +
                   '}';
        }
    }

}
