/*
 * Forwards command data that the device announces through notifications to a repository in
 * batches. start subscribes to device notifications and turns each one into a GET request.
 * Successful responses become Base64-encoded commands tagged with the key's shared device id.
 * These commands are collected in 10-second windows, and each non-empty batch is handed to the
 * repository. The subscription field is the only shared state: start replaces it and stop disposes
 * it.
 */
package com.solraria.kaas.library.internal.ecu;

import android.util.Base64;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.Checks;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

public final class EcuCommandReceiver {

    /**
     * Handle of the running pipeline; start disposes any earlier one before assigning, so at most
     * one pipeline per receiver is active.
     */
    private Disposable subscription;
    private final EcuCommandRepository ecuCommandRepository;

    @Inject
    public EcuCommandReceiver(EcuCommandRepository ecuCommandRepository) {
        this.ecuCommandRepository = ecuCommandRepository;
    }


    /**
     * Errors from individual requests are absorbed inside the chain, so the pipeline normally
     * keeps running until stop or a later start disposes it.
     */
    public void start(TransferService transferService, VirtualKeyPrivate virtualKey) {
        // Dispose the earlier pipeline first so that repeated start calls do not leave two
        // notification streams feeding the same repository.
        if (Checks.isNotNull(subscription)
                && !subscription.isDisposed())
            subscription.dispose();

        // Listens for notifications whose resource fits se/get/ followed by digits 1 to 9.
        // subscribeOn puts the subscription on the io scheduler, while observeOn moves filtering,
        // mapping, buffering and batch sending onto the computation scheduler.
        subscription = transferService.observeResource(new Notification.Builder("se\\/get\\/[1-9]+").build())
                .map(notification -> buildRequest(virtualKey, notification))
                .flatMap((Function<Request, Publisher<Response>>) request -> sendAndIgnoreErrors(transferService, request))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .filter((Predicate<Response>) EcuCommandReceiver::isSuccessful)
                .map(response -> toCommand(virtualKey, response))
                .buffer(10, TimeUnit.SECONDS)
                .flatMap((Function<List<EcuCommandPrivate>, Publisher<Boolean>>) this::sendCommands)
                .subscribe(EcuCommandReceiver::onSendResult, EcuCommandReceiver::onFailure);
    }

    /**
     * logAndSkip turns a request's error into an empty stream, so one failed or timed-out request
     * only drops its own response instead of ending the whole pipeline.
     */
    private static Publisher<Response> sendAndIgnoreErrors(TransferService transferService, Request request) throws Exception {
        return transferService.send(request)
                .toFlowable()
                .onErrorResumeNext((Function<Throwable, Publisher<Response>>) EcuCommandReceiver::logAndSkip);
    }

    private static Publisher<Response> logAndSkip(Throwable throwable) throws Exception {
        Plop.w(throwable);
        return Flowable.empty();
    }

    /**
     * Responses whose error code is not successful are dropped here and never become commands.
     */
    private static boolean isSuccessful(Response response) throws Exception {
        return response.getErrorCode().isSuccessful();
    }

    /**
     * Reached only when the pipeline itself ends with an error, since per-request errors are
     * already absorbed by sendAndIgnoreErrors.
     */
    private static void onFailure(Throwable throwable) throws Exception {
        Plop.e(throwable);
    }

    /**
     * Does nothing if start was never called or the pipeline is already disposed.
     */
    public void stop() {
        if (Checks.isNotNull(subscription)
                && !subscription.isDisposed())
            subscription.dispose();
    }

    private static Request buildRequest(VirtualKeyPrivate virtualKey, Response notification) throws Exception {
        // RCK_2 keys fetch the exact resource named in the notification, for example se/get/3.
        // Every other module type fetches the fixed se/get resource, whichever notification
        // arrived.
        URI uri = virtualKey.getSharedDeviceModuleType() == ModuleType.RCK_2 ? URI.create(notification.getResource()) : URI.create("se/get");
        return new Request.Builder(uri)
                .get()
                .timeout(5, TimeUnit.SECONDS)
                .build();
    }

    private static EcuCommandPrivate toCommand(VirtualKeyPrivate virtualKey, Response response) throws Exception {
        EcuCommandPrivate ecuCommand = new EcuCommandPrivate();
        ecuCommand.setSharedDeviceId(virtualKey.getSharedDeviceId());
        // Raw response bytes are stored as a single-line Base64 string, because NO_WRAP adds no
        // line breaks.
        ecuCommand.setEncodedCommand(Base64.encodeToString(response.getContent(), Base64.NO_WRAP));

        return ecuCommand;
    }

    private Publisher<Boolean> sendCommands(List<EcuCommandPrivate> ecuCommands) throws Exception {
        Publisher<Boolean> sendCommands;
        // A time-based buffer emits a list every 10 seconds even when nothing arrived, so empty
        // batches short-circuit to TRUE without calling the repository.
        if (!ecuCommands.isEmpty()) {
            Plop.d("Sending %d ecu commands to Keycore...", ecuCommands.size());
            sendCommands = ecuCommandRepository.sendEcuCommands(ecuCommands).toFlowable().doOnNext(EcuCommandReceiver::logSendResult);
        } else
            sendCommands = Flowable.just(Boolean.TRUE);

        return sendCommands;
    }

    private static void logSendResult(Boolean sendResult) throws Exception {
        if (sendResult)
            Plop.i("Ecu commands was successfully sent to Keycore");
        else
            Plop.w("Ecu commands was not successfully sent to Keycore");
    }

    private static void onSendResult(Boolean sendResult) throws Exception {
    }
}
