/*
 * Holds a request that never changes once Builder has made it. Builder defaults to GET with an
 * empty payload and a 5000 ms timeout. encode frames the request with an id that the sender
 * supplies, and decode reads a frame back. A decoded request gets the default timeout, because the
 * timeout is not sent.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * A request on one resource of the box. On the wire: method, request id, resource length,
 * resource (ASCII), payload.
 */
public final class Request {
    public static final int GET = 0x01;
    public static final int POST = 0x02;
    private static final long DEFAULT_TIMEOUT_MILLIS = 5000;

    private final int method;
    private final String resource;
    private final byte[] payload;
    private final long timeoutMillis;

    private Request(int method, String resource, byte[] payload, long timeoutMillis) {
        this.method = method;
        this.resource = resource;
        this.payload = payload;
        this.timeoutMillis = timeoutMillis;
    }

    public int getMethod() {
        return method;
    }

    public String getResource() {
        return resource;
    }

    public byte[] getPayload() {
        return payload;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * Three header bytes, then the resource bytes, then the payload; for example, GET of "v/s"
     * with id 7 gives 01 07 03 'v' '/' 's'. The casts keep one byte each, so the resource must be
     * at most 255 ASCII bytes for its length to fit.
     */
    public byte[] encode(int id) {
        byte[] name = resource.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[3 + name.length + payload.length];
        frame[0] = (byte) method;
        frame[1] = (byte) id;
        frame[2] = (byte) name.length;
        System.arraycopy(name, 0, frame, 3, name.length);
        System.arraycopy(payload, 0, frame, 3 + name.length, payload.length);
        return frame;
    }

    /**
     * Reads the id byte as 0 to 255, the same range that TransferServiceImpl masks its ids to.
     */
    public static int idOf(byte[] frame) {
        return frame[1] & 0xFF;
    }

    public static Request decode(byte[] frame) {
        // The length byte is read unsigned, and everything after the resource is the payload, so
        // the payload needs no length field of its own.
        int nameLength = frame[2] & 0xFF;
        return new Request(frame[0] & 0xFF, new String(frame, 3, nameLength, StandardCharsets.US_ASCII),
                Arrays.copyOfRange(frame, 3 + nameLength, frame.length), DEFAULT_TIMEOUT_MILLIS);
    }

    public static final class Builder {
        private final URI resource;
        private int method = GET;
        /**
         * The payload starts empty, so encode always has an array to copy.
         */
        private byte[] payload = new byte[0];
        private long timeoutMillis = DEFAULT_TIMEOUT_MILLIS;

        public Builder(URI resource) {
            this.resource = resource;
        }

        public Builder get() {
            method = GET;
            // Clears a payload set by an earlier post(), so the last of get() and post() decides
            // both method and payload.
            payload = new byte[0];
            return this;
        }

        public Builder post(byte[] payload) {
            method = POST;
            this.payload = payload;
            return this;
        }

        public Builder timeout(long timeout, TimeUnit unit) {
            // Converted to milliseconds once, so timeout(2, SECONDS) stores 2000.
            timeoutMillis = unit.toMillis(timeout);
            return this;
        }

        public Request build() {
            // The URI's string form, exactly as given, is what encode writes.
            return new Request(method, resource.toString(), payload, timeoutMillis);
        }
    }
}
