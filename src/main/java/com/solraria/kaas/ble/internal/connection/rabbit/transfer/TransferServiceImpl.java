package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import com.solraria.kaas.ble.KaasBleProfile;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueue;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

/**
 * One request at a time: each is written with its own id and answered by the reply that carries
 * that id, within the request's timeout (a TimeoutException otherwise).
 */
public final class TransferServiceImpl implements TransferService {
    private final SegProtocol segProtocol;
    private final TransferOperationQueue operationQueue;
    private final Flowable<Response> received;
    /**
     * Ids start at 1 and wrap through 255 back to 0. A reply with id 0 is still told apart from a
     * notification by its kind.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);

    @Inject
    public TransferServiceImpl(SegProtocol segProtocol, TransferOperationQueue operationQueue) {
        this.segProtocol = segProtocol;
        this.operationQueue = operationQueue;
        // share() keeps one subscription to the RX characteristic for all pending sends and
        // observers. It starts with the first subscriber and ends when the last leaves.
        this.received = segProtocol.receive(KaasBleProfile.Rabbit.TransferService.TRANSFER_RX_CHARACTERISTIC_UUID)
                .map(Response::decode)
                .share();
    }

    @Override
    public Single<Response> send(Request request) {
        // The defer takes the id when the queued operation runs, not when send is called.
        return operationQueue.queue(Single.defer(() -> {
            int id = nextId.getAndIncrement() & 0xFF;
            // The reply is listened for before the request is written, so that no reply is missed.
            return Flowable.merge(
                    received.filter(response -> response.isReplyTo(id)),
                    segProtocol.send(KaasBleProfile.Rabbit.TransferService.TRANSFER_TX_CHARACTERISTIC_UUID, request.encode(id))
                            .<Response>toFlowable())
                    .firstOrError()
                    .timeout(request.getTimeoutMillis(), TimeUnit.MILLISECONDS);
        }));
    }

    @Override
    public Flowable<Response> observeResource(Notification notification) {
        // Observers share the subscription that pending sends use.
        return received.filter(notification::matches);
    }
}
