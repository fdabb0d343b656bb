/*
 * Decodes frames from the transfer RX characteristic. A frame is either a reply (kind 0x80) that
 * carries the id of the request it answers, or a notification (0x81). TransferServiceImpl decodes
 * every received frame and uses isReplyTo to find the reply to its pending request, while
 * Notification uses isNotification. encode writes the same layout that decode reads.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The box's reply to a request, or a notification it sends unasked. On the wire: kind, id of the
 * request answered (0 for a notification), status, resource length, resource (ASCII), content.
 */
public final class Response {
    public static final int REPLY = 0x80;
    public static final int NOTIFICATION = 0x81;

    private final int kind;
    private final int id;
    private final SegProtocolError errorCode;
    private final String resource;
    private final byte[] content;

    public Response(int kind, int id, SegProtocolError errorCode, String resource, byte[] content) {
        this.kind = kind;
        this.id = id;
        this.errorCode = errorCode;
        this.resource = resource;
        this.content = content;
    }

    public SegProtocolError getErrorCode() {
        return errorCode;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * The resource path, without a leading slash.
     */
    public String getResource() {
        return resource;
    }

    /**
     * Both kind and id must agree, so a notification whose id byte equals a pending request id
     * never completes that request.
     */
    boolean isReplyTo(int requestId) {
        return kind == REPLY && id == requestId;
    }

    boolean isNotification() {
        return kind == NOTIFICATION;
    }

    public byte[] encode() {
        byte[] name = resource.getBytes(StandardCharsets.US_ASCII);
        // Four header bytes, one more than Request because of the status byte; a reply to "v" with
        // 2 content bytes is 4 + 1 + 2 = 7 bytes long.
        byte[] frame = new byte[4 + name.length + content.length];
        frame[0] = (byte) kind;
        frame[1] = (byte) id;
        // The code is cast to one byte, so it must lie in 0 to 255 to come back the same from
        // decode's unsigned read.
        frame[2] = (byte) errorCode.getCode();
        frame[3] = (byte) name.length;
        System.arraycopy(name, 0, frame, 4, name.length);
        System.arraycopy(content, 0, frame, 4 + name.length, content.length);
        return frame;
    }

    public static Response decode(byte[] frame) {
        int nameLength = frame[3] & 0xFF;
        // Every header byte is read unsigned, and the content is whatever follows the resource. A
        // frame shorter than its stated resource length makes the String constructor throw
        // IndexOutOfBoundsException.
        return new Response(frame[0] & 0xFF, frame[1] & 0xFF, SegProtocolError.fromCode(frame[2] & 0xFF),
                new String(frame, 4, nameLength, StandardCharsets.US_ASCII),
                Arrays.copyOfRange(frame, 4 + nameLength, frame.length));
    }
}
