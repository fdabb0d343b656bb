package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import com.solraria.kaas.ble.internal.connection.ConnectionModule;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.OperationsProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Each segment starts with one header byte: bit 7 marks the last segment of a message, bits 0-6
 * count the segments of a message from 0 (modulo 128). The rest of the segment is payload.
 */
public final class SegProtocolImpl implements SegProtocol {
    /**
     * Set only on the final segment, so a one-segment message has header 0x80.
     */
    public static final int LAST_SEGMENT = 0x80;
    private static final int SEQUENCE_MASK = 0x7F;

    private final OperationsProvider operationsProvider;
    private final int mtu;

    @Inject
    public SegProtocolImpl(OperationsProvider operationsProvider, @Named(ConnectionModule.NamedInteger.MTU_SIZE) int mtu) {
        this.operationsProvider = operationsProvider;
        this.mtu = mtu;
    }

    @Override
    public Completable send(UUID characteristic, byte[] message) {
        // concatMapSingle writes one segment at a time, so segments arrive in order. The first
        // failed write ends the send, and no later segment is written.
        return Observable.fromIterable(segment(message, mtu))
                .concatMapSingle(segment -> operationsProvider.writeCharacteristic(characteristic, segment))
                .ignoreElements();
    }

    @Override
    public Flowable<byte[]> receive(UUID characteristic) {
        // defer gives each subscriber its own Reassembler, so subscriptions never share a partial
        // message.
        return Flowable.defer(() -> {
            Reassembler reassembler = new Reassembler();
            return operationsProvider.setupNotification(characteristic)
                    .toFlowable(BackpressureStrategy.BUFFER)
                    .concatMap(segment -> {
                        byte[] message = reassembler.accept(segment);
                        return message == null ? Flowable.<byte[]>empty() : Flowable.just(message);
                    });
        });
    }

    /**
     * Splits a message into segments of at most mtu bytes; an empty message is one header byte.
     */
    public static List<byte[]> segment(byte[] message, int mtu) {
        // The header takes one byte of each write. For example, mtu 20 and a 45-byte message give
        // payloads of 19, 19 and 7 bytes with headers 0x00, 0x01 and 0x82. A non-empty message
        // needs mtu of at least 2.
        int payloadSize = mtu - 1;
        List<byte[]> segments = new ArrayList<>();
        int offset = 0;
        int sequence = 0;
        // do-while, so an empty message still yields one segment: 0x80 with no payload.
        do {
            int length = Math.min(payloadSize, message.length - offset);
            byte[] segment = new byte[length + 1];
            boolean last = offset + length == message.length;
            // The number wraps modulo 128, so segment 130 carries 2.
            segment[0] = (byte) ((sequence & SEQUENCE_MASK) | (last ? LAST_SEGMENT : 0));
            System.arraycopy(message, offset, segment, 1, length);
            segments.add(segment);
            offset += length;
            sequence++;
        } while (offset < message.length);
        return segments;
    }

    /**
     * Joins segments back into messages. A segment out of sequence drops the message it belonged
     * to; a segment numbered 0 always starts a new message.
     */
    public static final class Reassembler {
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        private int expected = 0;

        /**
         * The whole message once its last segment arrived, else null.
         */
        public byte[] accept(byte[] segment) {
            // Bit 7 is masked off so the last segment's number compares like any other. A segment
            // needs at least its header byte; an empty array throws here.
            int sequence = segment[0] & SEQUENCE_MASK;
            // Segment 0 discards any unfinished message, so a lost last segment never blocks the
            // next message.
            if (sequence == 0) {
                buffer.reset();
            } else if (sequence != expected) {
                buffer.reset();
                expected = 0;
                return null;
            }
            buffer.write(segment, 1, segment.length - 1);
            if ((segment[0] & LAST_SEGMENT) != 0) {
                byte[] message = buffer.toByteArray();
                buffer.reset();
                expected = 0;
                return message;
            }
            // Wraps with the sender: after 127 the next expected number is 0.
            expected = (sequence + 1) & SEQUENCE_MASK;
            return null;
        }
    }
}
