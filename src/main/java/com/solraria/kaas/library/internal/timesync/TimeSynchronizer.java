/*
 * Brings a device's clock in line by reading its time status and, when needed, relaying a seed
 * through the repository. The device status comes from time/st, either on request in synchronize
 * or from the first matching notification in startObserving. Both paths go through resolve, which
 * retries on timeouts, decodes the status byte and calls resolveStatus. For a status other than
 * SYNCHRONISED, resolveStatus checks connectivity. It then fetches a seed from time/seed,
 * exchanges it through the repository for a message and posts that message back to the device at
 * se/set. Network and timeout failures are turned into TimeSyncResult values, and other errors
 * propagate.
 */
package com.solraria.kaas.library.internal.timesync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.RtcSyncPrivate;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.exception.NetworkConnectionException;
import com.solraria.kaas.core.repository.net.request.RtcSyncJsonRequest;
import com.solraria.kaas.library.Checks;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.TimeoutException;

import javax.inject.Inject;

public final class TimeSynchronizer implements TimeSync {


    public enum NetworkState {
        CONNECTED,
        NOT_CONNECTED
    }

    private final Context context;
    private final RtcSyncRepository rtcSyncRepository;
    /**
     * Handle of the sync started by startObserving; each start replaces it and stopObserving
     * disposes it.
     */
    private Disposable observation;


    @Inject
    public TimeSynchronizer(Context context, RtcSyncRepository rtcSyncRepository) {
        this.rtcSyncRepository = rtcSyncRepository;
        this.context =  context;
    }

    @Override
    public Single<TimeSyncResult> synchronize(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate) {
        // Only RABBIT and RCK_2 keys are handled; any other module type throws
        // UnsupportedOperationException immediately instead of returning a failing Single.
        switch (virtualKeyPrivate.getSharedDeviceModuleType()) {
            case RABBIT:
            case RCK_2:
                // An unsuccessful status response leaves the filter empty, so toSingle fails with
                // NoSuchElementException. resolve neither retries that error nor maps it to a
                // result, so the Single ends with an error.
                return transferService
                        .send(new Request.Builder(TIME_STATUS_URI).get().build())
                        .filter(response -> isOk(response))
                        .toSingle()
                        .compose(responseSingle -> resolve(transferService, virtualKeyPrivate, responseSingle));

            default:
                throw new UnsupportedOperationException("Operation is not available!!!");
        }
    }

    @Override
    public void startObserving(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate) {
        if (Checks.isNotNull(observation) && !observation.isDisposed())
            observation.dispose();

        // Handles only the first successful notification whose resource is exactly time/st, since
        // matches needs the whole string to match. After that one sync the observation completes,
        // so reacting to later notifications takes another startObserving call. Errors are logged
        // as warnings.
        observation = transferService.observeResource(new Notification.Builder(TIME_STATUS_URI.toString()).build())
                .filter(new Predicate<Response>() {
                    @Override
                    public boolean test(Response response) throws Exception {
                        return response.getErrorCode().isSuccessful()
                                && response.getResource().matches(TIME_STATUS_URI.toString());
                    }
                })
                .firstOrError()
                .compose(responseSingle -> resolve(transferService, virtualKeyPrivate, responseSingle))
                .toFlowable()
                .subscribe(new Consumer<TimeSyncResult>() {
                    @Override
                    public void accept(TimeSyncResult timeSyncResult) throws Exception {
                        onResult(timeSyncResult);
                    }
                }, Plop::w);
    }

    @Override
    public void stopObserving() {
        if (Checks.isNotNull(observation) && !observation.isDisposed())
            observation.dispose();
    }

    private static boolean isOk(Response response) throws Exception {
        return response.getErrorCode().isSuccessful();
    }

    private SingleSource<TimeSyncResult> resolve(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate, Single<Response> responseSingle) {
        // A fresh TimeoutRetryFunction per call means its retry counter starts at 1 each time.
        // Timeouts are retried at most four times; a timeout still present after that reaches
        // onError and becomes NOT_NEEDED.
        return responseSingle.retryWhen(new TimeoutRetryFunction(5))
                .map(response -> toSyncStatus(response))
                .doOnSuccess(syncStatus -> logSyncStatus(syncStatus))
                .flatMap((Function<SyncStatus, SingleSource<TimeSyncResult>>) syncStatus -> resolveStatus(transferService, virtualKeyPrivate, syncStatus))
                .doOnSuccess(TimeSynchronizer::logResult)
                .onErrorResumeNext((Function<Throwable, SingleSource<TimeSyncResult>>) TimeSynchronizer::onError);
    }

    private SingleSource<TimeSyncResult> resolveStatus(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate, SyncStatus syncStatus) throws Exception {
        Single<TimeSyncResult> resultSingle;
        // A SYNCHRONISED status needs no connectivity check and no further device traffic.
        if (syncStatus == SyncStatus.SYNCHRONISED)
            resultSingle = Single.just(TimeSyncResult.NOT_NEEDED);
        else {
            ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkState networkState;
            // A missing ConnectivityManager counts as no connection; otherwise a network that is
            // still connecting already counts as connected.
            if (Checks.isNull(connectivityManager))
                networkState = NetworkState.NOT_CONNECTED;
            else {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                networkState = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() ? NetworkState.CONNECTED : NetworkState.NOT_CONNECTED;
            }

            Plop.d("[Network connectivity] %s", networkState);

            if (networkState == NetworkState.CONNECTED) {
                // Reads a seed from the device, retrying on timeouts, and sends it with the shared
                // device id to the repository. The returned message is posted to se/set, and
                // toResult maps whatever response comes back to DONE.
                resultSingle = transferService
                        .send(new Request.Builder(TIME_SEED_URI).get().build())
                        .filter(response -> isAcknowledged(response))
                        .toSingle()
                        .retryWhen(new TimeoutRetryFunction(5))
                        .map(response -> buildRtcSyncRequest(virtualKeyPrivate, response))
                        .flatMap((Function<RtcSyncJsonRequest, SingleSource<RtcSyncPrivate>>) rtcSyncRepository::getRtcSync)
                        .map(TimeSynchronizer::toEcuRequest)
                        .flatMap((Function<Request, SingleSource<Response>>) transferService::send)
                        .map(TimeSynchronizer::toResult)
                        .onErrorResumeNext((Function<Throwable, SingleSource<TimeSyncResult>>) throwable -> resolveError(syncStatus, throwable));

            } else
                resultSingle = syncStatus == SyncStatus.NEEDED ? Single.just(TimeSyncResult.NEEDED_BUT_NO_INTERNET_CONNECTION) : Single.just(TimeSyncResult.NOT_NEEDED);

        }
        return resultSingle;
    }

    private static boolean isAcknowledged(Response response) throws Exception {
        return response.getErrorCode().isSuccessful();
    }

    private static TimeSyncResult toResult(Response ecuCommandResponse) throws Exception {
        return TimeSyncResult.DONE;
    }

    private static SingleSource<TimeSyncResult> resolveError(SyncStatus syncStatus, Throwable throwable) throws Exception {
        // Only NetworkConnectionException becomes a result here. Any other error, including a seed
        // timeout left after retries, goes on to onError in resolve, which maps a TimeoutException
        // to NOT_NEEDED.
        if (throwable instanceof NetworkConnectionException) {
            return syncStatus == SyncStatus.NEEDED ?
                    Single.just(TimeSyncResult.NEEDED_BUT_BAD_INTERNET_CONNECTION) :
                    Single.just(TimeSyncResult.NOT_NEEDED);
        } else {
            return Single.error(throwable);
        }
    }

    private static RtcSyncJsonRequest buildRtcSyncRequest(VirtualKeyPrivate virtualKeyPrivate, Response seedResponse) throws Exception {
        // Seed bytes are Base64 encoded without line breaks before going into the JSON request.
        return new RtcSyncJsonRequest.Builder(Base64.encodeToString(seedResponse.getContent(), Base64.NO_WRAP), virtualKeyPrivate.getSharedDeviceId())
                .build();
    }

    private static Request toEcuRequest(RtcSyncPrivate rtcSyncPrivate) throws Exception {
        Plop.v("Sending ecu message: %d", rtcSyncPrivate.getEcuMessagePrivate().getSerialNumber());

        return new Request.Builder(SET_URI)
                .post(Base64.decode(rtcSyncPrivate.getEcuMessagePrivate().getEncodedMessage(), Base64.DEFAULT))
                .build();
    }

    private static void logSyncStatus(SyncStatus syncStatus) throws Exception {
        Plop.d("Time synchronization status is %s", syncStatus.name());
    }

    private static SyncStatus toSyncStatus(Response response) throws Exception {
        // Only the first content byte is read; empty content throws
        // ArrayIndexOutOfBoundsException, which ends the sync with an error through onError.
        return SyncStatus.fromByte(response.getContent()[0]);
    }

    private static SingleSource<TimeSyncResult> onError(Throwable error) throws Exception {
        Plop.e("Time synchronization failed: %s", error.getLocalizedMessage());
        // A TimeoutException, such as one left after the retries are used up, becomes NOT_NEEDED;
        // every other error is logged and passed on.
        return error instanceof TimeoutException ? Single.just(TimeSyncResult.NOT_NEEDED) : Single.error(error);
    }

    private static void onResult(TimeSyncResult timeSyncResult) throws Exception {
    }

    private static void logResult(TimeSyncResult timeSyncResult) throws Exception {
        Plop.d("Time synchronization result is %s", timeSyncResult.name());
    }
}
