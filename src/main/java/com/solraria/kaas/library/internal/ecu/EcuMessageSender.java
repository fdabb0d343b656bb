/*
 * Delivers stored messages for a key's shared device to that device in serial order and reports
 * whether every delivery succeeded. sendEcuMessages reads the stored list and asks the device for
 * its last message id. It keeps only messages with a higher serial, sorts them ascending and posts
 * them one at a time to se/set. The collected responses are reduced to a single EcuSyncResult. The
 * messageId field carries the device's last id between calls on the same instance.
 * observeEcuMessages separately exposes the stored list as a stream on a per-instance thread.
 */
package com.solraria.kaas.library.internal.ecu;

import android.util.Base64;

import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.library.ecu.EcuSyncResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public final class EcuMessageSender {

    private static final URI SET_URI = URI.create("se/set");
    private static final URI MSG_ID_URI = URI.create("se/msg_id");

    private final EcuMessageRepository ecuMessageRepository;
    private final Scheduler scheduler;
    /**
     * Last message id reported by the device. It starts at 0 and is overwritten only by a
     * successful msg_id response; otherwise it keeps the value from an earlier call.
     */
    private long messageId = 0;


    @Inject
    public EcuMessageSender(EcuMessageRepository ecuMessageRepository) {
        this.ecuMessageRepository = ecuMessageRepository;
        // A dedicated new-thread scheduler created per instance and used only by
        // observeEcuMessages.
        this.scheduler = Schedulers.newThread();
    }

    public Single<EcuSyncResult> sendEcuMessages(final TransferService transferService,
                                                     final VirtualKeyPrivate virtualKey) {
        // firstOrError takes only the first list the repository emits. concatMap sends one request
        // at a time in ascending serial order. An error from any send ends the Single with that
        // error, and later messages are not sent.
        return ecuMessageRepository.getEcuMessages(virtualKey.getSharedDeviceId())
                .doOnNext(ecuMessages -> Plop.d("KaaS SDK retrieved %d ecu messages from internal database.", ecuMessages.size()))
                .firstOrError()
                .flatMap(ecuMessages -> fetchMessageId(transferService, ecuMessages))
                .map(this::filterNewMessages)
                .map(EcuMessageSender::sortBySerialNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flattenAsObservable((Function<List<EcuMessagePrivate>, Iterable<EcuMessagePrivate>>) EcuMessageSender::toIterable)
                .map(EcuMessageSender::toRequest)
                .concatMap((Function<Request, ObservableSource<Response>>) request -> sendRequest(transferService, request))
                .toList()
                .map(this::toResult);
    }

    private SingleSource<List<EcuMessagePrivate>> fetchMessageId(TransferService transferService, List<EcuMessagePrivate> ecuMessages) throws Exception {
        // With no stored messages the device is not asked for its id, and the empty list flows
        // through to a successful result, because allSucceeded treats an empty response list as
        // success.
        if (!ecuMessages.isEmpty()) {
            return transferService.send(new Request.Builder(MSG_ID_URI)
                    .get()
                    .build()).map(response -> applyMessageId(ecuMessages, response));
        } else
            return Single.just(ecuMessages);
    }

    private List<EcuMessagePrivate> applyMessageId(List<EcuMessagePrivate> ecuMessages, Response response) throws Exception {
        // On an unsuccessful response the previous messageId is kept, which is 0 on a fresh
        // instance, so every stored message with a positive serial passes the filter.
        if (response.getErrorCode().isSuccessful())
            messageId = Utils.uint32(response.getContent());

        Plop.d("Message id is %d", messageId);
        return ecuMessages;
    }

    public Flowable<List<EcuMessagePrivate>> observeEcuMessages(VirtualKeyPrivate virtualKey) {
        Plop.d("Observing ecu messages from Keycore started...");
        // onBackpressureDrop discards lists the subscriber has not requested instead of buffering
        // them.
        return ecuMessageRepository.getEcuMessages(virtualKey.getSharedDeviceId()).onBackpressureDrop().subscribeOn(scheduler);
    }

    private static ObservableSource<Response> sendRequest(TransferService transferService, Request request) throws Exception {
        return transferService.send(request).toObservable();
    }

    /**
     * Message payloads are stored Base64 encoded and are decoded (Base64.DEFAULT) before posting, with
     * an 8000 ms timeout per request.
     */
    private static Request toRequest(EcuMessagePrivate ecuMessagePrivate) throws Exception {
        Plop.v("Sending ecu message: (%d)", ecuMessagePrivate.getSerialNumber());

        return new Request.Builder(SET_URI)
                .post(Base64.decode(ecuMessagePrivate.getEncodedMessage(), Base64.DEFAULT))
                .timeout(8000, TimeUnit.MILLISECONDS)
                .build();
    }

    private static List<EcuMessagePrivate> sortBySerialNumber(List<EcuMessagePrivate> ecuMessages) throws Exception {
        // Sorts the new list built by filterNewMessages in place, so the list the repository
        // emitted is not reordered and older messages reach the device first.
        Collections.sort(ecuMessages, (ecuMessage1, ecuMessage2) -> compareBySerial(ecuMessage1, ecuMessage2));
        return ecuMessages;
    }

    private static int compareBySerial(EcuMessagePrivate ecuMessage1, EcuMessagePrivate ecuMessage2) {
        // Long.compare avoids the overflow that narrowing a difference of two long serials to int
        // could cause.
        return Long.compare(ecuMessage1.getSerialNumber(), ecuMessage2.getSerialNumber());
    }

    private List<EcuMessagePrivate> filterNewMessages(List<EcuMessagePrivate> ecuMessages) throws Exception {
        List<EcuMessagePrivate> sendMessages = new ArrayList<>();
        for (EcuMessagePrivate ecuMessage : ecuMessages)
            if (ecuMessage.getSerialNumber() > messageId)
                sendMessages.add(ecuMessage);

        Plop.v("KaaS SDK will send %d to the device", sendMessages.size());
        return sendMessages;
    }

    private static boolean allSucceeded(List<Response> list) {

        if (list.isEmpty())
            return true;

        boolean success = true;
        for (Response response : list) {
            // A single response with any error code other than NO_ERROR makes the whole result
            // unsuccessful.
            if (response.getErrorCode() != SegProtocolError.NO_ERROR)
                success = false;
        }

        return success;
    }

    private EcuSyncResult toResult(List<Response> responses) throws Exception {
        return new EcuSyncResult(allSucceeded(responses));
    }

    /**
     * Adapter so that flattenAsObservable can emit the list's elements one by one.
     */
    private static Iterable<EcuMessagePrivate> toIterable(List<EcuMessagePrivate> list) throws Exception {
        return list;
    }
}
