/*
 * Tests the Rabbit transfer layer over an in-memory OperationsProvider that records every write in
 * written and delivers whatever the test pushes into notified as a notification. SegProtocolImpl
 * is tested on its own for splitting and reassembly. TransferServiceImpl is tested on top of it
 * for running one request at a time, matching replies by id, routing notifications to resource
 * observers and timing out. Replies reach the service by encoding a Response and segmenting it at
 * 244 bytes.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solraria.kaas.ble.KaasBleProfile;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.OperationsProvider;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueueImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolImpl;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subscribers.TestSubscriber;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

/**
 * Segmentation at the MTU and request/response matching, over a link that records what is written
 * and notifies what the test gives it.
 */
public class TransferRulesTest {
    private static final UUID TX = KaasBleProfile.Rabbit.TransferService.TRANSFER_TX_CHARACTERISTIC_UUID;
    private static final UUID RX = KaasBleProfile.Rabbit.TransferService.TRANSFER_RX_CHARACTERISTIC_UUID;

    /**
     * Every segment, in write order; tail() decodes an entry only when the whole message fits in
     * one segment.
     */
    private final List<byte[]> written = new ArrayList<>();
    private final PublishSubject<byte[]> notified = PublishSubject.create();
    /**
     * Writes echo their data. setupNotification ignores the UUID, so every reader shares one
     * subject, and that subject does not replay earlier items.
     */
    private final OperationsProvider link = new OperationsProvider() {
        @Override
        public Single<byte[]> writeCharacteristic(UUID characteristic, byte[] data) {
            written.add(data);
            return Single.just(data);
        }

        @Override
        public Observable<byte[]> setupNotification(UUID characteristic) {
            return notified;
        }
    };

    /**
     * Byte i holds i truncated to a byte, so 600 bytes wrap after 255, and a segment put back in
     * the wrong place would change the content.
     */
    private static byte[] message(int length) {
        byte[] message = new byte[length];
        for (int i = 0; i < length; i++) {
            message[i] = (byte) i;
        }
        return message;
    }

    @Test
    public void messagesAreSplitAtTheMtuAndJoinedAgain() {
        // With 244 bytes per write and a one-byte segment header, each segment carries 243 payload
        // bytes.
        SegProtocolImpl protocol = new SegProtocolImpl(link, 244);
        byte[] message = message(600);

        protocol.send(TX, message).test().assertComplete();

        // 243 payload bytes per segment: 243 + 243 + 114
        assertEquals(3, written.size());
        assertEquals(244, written.get(0).length);
        assertEquals(244, written.get(1).length);
        assertEquals(115, written.get(2).length);
        // The header holds the segment index, with 0x80 added on the last one: the third segment
        // is 0x80 | 2 = 0x82.
        assertEquals(0x00, written.get(0)[0]);
        assertEquals(0x01, written.get(1)[0]);
        assertEquals((byte) 0x82, written.get(2)[0]);

        // The receiver subscribes before the segments are pushed, because the subject would drop
        // anything sent earlier.
        TestSubscriber<byte[]> received = protocol.receive(RX).test();
        written.forEach(notified::onNext);
        received.assertValueCount(1);
        assertArrayEquals(message, received.values().get(0));
    }

    @Test
    public void aMissingSegmentDropsItsMessage() {
        // 500 bytes split into 243 + 243 + 14, which is three segments; 10 bytes fit in a single
        // segment marked as last.
        SegProtocolImpl.Reassembler reassembler = new SegProtocolImpl.Reassembler();
        List<byte[]> first = SegProtocolImpl.segment(message(500), 244);
        List<byte[]> second = SegProtocolImpl.segment(message(10), 244);

        // Segment 0 is followed by the last segment, with segment 1 missing. The gap drops the
        // partial message and returns null, and the next complete message comes through intact.
        assertNull(reassembler.accept(first.get(0)));
        assertNull(reassembler.accept(first.get(2)));
        assertArrayEquals(message(10), reassembler.accept(second.get(0)));
    }

    @Test
    public void eachRequestGetsTheReplyWithItsIdAndNotificationsGoToObservers() {
        TransferServiceImpl service = new TransferServiceImpl(new SegProtocolImpl(link, 244), new TransferOperationQueueImpl());
        // As a regex this is se\/get\/[1-9]+, which matches se/get/3 but not se/set.
        TestSubscriber<Response> commands = service.observeResource(new Notification.Builder("se\\/get\\/[1-9]+").build()).test();

        TestObserver<Response> first = service.send(new Request.Builder(URI.create("time/st")).get().build()).test();
        TestObserver<Response> second = service.send(new Request.Builder(URI.create("se/set")).post(new byte[]{7}).build()).test();
        // One request at a time: the second is written only once the first is answered.
        assertEquals(1, written.size());
        // The segment header is stripped before the request is decoded.
        Request firstRequest = Request.decode(tail(written.get(0)));
        assertEquals("time/st", firstRequest.getResource());
        int firstId = Request.idOf(tail(written.get(0)));

        // A reply carrying the wrong id is ignored and leaves first waiting, while the
        // notification goes to the observer without touching the pending request.
        reply(new Response(Response.REPLY, firstId + 1, SegProtocolError.NO_ERROR, "time/st", new byte[]{9}));
        reply(new Response(Response.NOTIFICATION, 0, SegProtocolError.NO_ERROR, "se/get/3", new byte[]{5}));
        first.assertNoValues();
        commands.assertValueCount(1);

        // The reply with the right id completes first, and only then is the second request
        // written.
        reply(new Response(Response.REPLY, firstId, SegProtocolError.NO_ERROR, "time/st", new byte[]{0}));
        first.assertValue(response -> response.getContent()[0] == 0);
        assertEquals(2, written.size());
        Request secondRequest = Request.decode(tail(written.get(1)));
        assertEquals(Request.POST, secondRequest.getMethod());
        assertArrayEquals(new byte[]{7}, secondRequest.getPayload());

        reply(new Response(Response.REPLY, Request.idOf(tail(written.get(1))), SegProtocolError.RESOURCE_NOT_FOUND, "se/set", new byte[0]));
        // An error code arrives as a Response value, not as an error on the stream.
        second.assertValue(response -> response.getErrorCode() == SegProtocolError.RESOURCE_NOT_FOUND);
    }

    @Test
    public void anUnansweredRequestTimesOut() throws InterruptedException {
        TransferServiceImpl service = new TransferServiceImpl(new SegProtocolImpl(link, 244), new TransferOperationQueueImpl());

        // A 50 ms timeout with no reply; the 2 s await leaves plenty of margin.
        TestObserver<Response> request = service.send(new Request.Builder(URI.create("se/msg_id")).get()
                .timeout(50, TimeUnit.MILLISECONDS).build()).test();

        request.await(2, TimeUnit.SECONDS);
        request.assertError(TimeoutException.class);
    }

    private void reply(Response response) {
        // The reply is encoded and segmented as the box would send it, then pushed segment by
        // segment.
        SegProtocolImpl.segment(response.encode(), 244).forEach(notified::onNext);
    }

    /**
     * Drops the one-byte segment header.
     */
    private static byte[] tail(byte[] segment) {
        byte[] payload = new byte[segment.length - 1];
        System.arraycopy(segment, 1, payload, 0, payload.length);
        return payload;
    }
}
