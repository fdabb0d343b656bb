/*
 * Encodes request objects into vehicle-data payloads and decodes reply payloads into response
 * objects, using ByteBuffer in its default big-endian order. Both encoders size their buffer
 * exactly from the item count and return its backing array, so changing a field's width means
 * changing the size formula too. The decoders read until the buffer is used up. The discover and
 * subscribe decoders drop a trailing partial record, while the values decoder throws
 * BufferUnderflowException on a truncated one.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.mapper;

import android.util.SparseArray;

import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.exception.VehicleDataException;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscriptionOptions;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataItemResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataSubscriptionResponse;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.inject.Inject;

/**
 * The payloads of vehicle-data frames (after the two header bytes), big-endian:
 * <ul>
 * <li>get request: type byte, then each item id (2 bytes);</li>
 * <li>discover reply: each item id (2 bytes);</li>
 * <li>values (a get reply or a subscription's values): per value, item id (2), error (1), value
 * type (1), value, timestamp in seconds (4, 0 for none), unit length (1) and unit name;</li>
 * <li>subscribe request: per item, id (2), on change (1), period (4), low and high threshold
 * (float, 4 each);</li>
 * <li>subscribe reply: per item, id (2) and status (1, 0 is OK).</li>
 * </ul>
 */
public class VehicleDataMapper {
    /**
     * Value type codes in the values payload; readValue chooses from them how many bytes to read.
     */
    public static final int TYPE_NONE = 0x00;
    public static final int TYPE_FLOAT = 0x01;
    public static final int TYPE_LONG = 0x02;
    public static final int TYPE_INTEGER = 0x03;
    public static final int TYPE_STRING = 0x04;
    public static final int TYPE_BOOLEAN = 0x05;
    public static final int TYPE_FLOAT_LIST = 0x06;

    @Inject
    public VehicleDataMapper() {
    }

    public byte[] transformGetVehicleDataRequest(GetVehicleDataRequest request) {
        // One type byte plus two bytes per item, so three items give a 7-byte payload.
        ByteBuffer buffer = ByteBuffer.allocate(1 + 2 * request.getItems().size());
        buffer.put((byte) request.getType());
        for (Long item : request.getItems()) {
            // Only the low 16 bits of an id are kept, so an id of 65537 goes out as 1.
            buffer.putShort((short) item.longValue());
        }
        return buffer.array();
    }

    public byte[] transformVehicleDataSubscriptionRequest(SubscribeVehicleDataRequest request) {
        // 15 bytes per item: id 2, flag 1, period 4 and two floats of 4. An empty request gives an
        // empty payload.
        ByteBuffer buffer = ByteBuffer.allocate(15 * request.getItemSubscriptions().size());
        // The request keeps insertion order, so items go on the wire in the order they were added.
        for (Entry<Integer, SubscriptionOptions> entry : request.getItemSubscriptions().entrySet()) {
            SubscriptionOptions options = entry.getValue();
            buffer.putShort((short) entry.getKey().intValue())
                    .put((byte) (options.isOnChange() ? 1 : 0))
                    .putInt(options.getPeriod())
                    .putFloat(options.getLowThreshold())
                    .putFloat(options.getHighThreshold());
        }
        return buffer.array();
    }

    /**
     * Unchecked because a generic array cannot be created; the response gets a one-element array
     * holding the map.
     */
    @SuppressWarnings("unchecked")
    public VehicleDataResponse transformGetVehicleDataResponse(byte[] payload) {
        // Ids keep the order they were first seen in. A repeated id adds another value to its list
        // instead of replacing the earlier one.
        Map<Long, List<VehicleDataItemResponse>> items = new LinkedHashMap<>();
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        while (buffer.hasRemaining()) {
            // Masking turns signed reads into unsigned ones: the short 0xFFFF reads as -1 and
            // becomes 65535.
            long id = buffer.getShort() & 0xFFFF;
            int error = buffer.get() & 0xFF;
            Object value = readValue(buffer);
            // Four unsigned bytes held in a long, so 0xFFFFFFFF gives 4294967295 rather than -1.
            // Zero becomes a null timestamp below.
            long timestamp = buffer.getInt() & 0xFFFFFFFFL;
            // The unit length is one unsigned byte, so at most 255 ASCII bytes. A length of zero
            // gives a null unit.
            byte[] unit = new byte[buffer.get() & 0xFF];
            buffer.get(unit);
            if (!items.containsKey(id)) {
                items.put(id, new ArrayList<>());
            }
            items.get(id).add(new VehicleDataItemResponse(error, value, timestamp == 0 ? null : timestamp,
                    unit.length == 0 ? null : new String(unit, StandardCharsets.US_ASCII)));
        }
        return new VehicleDataResponse(new Map[]{items});
    }

    /**
     * Reads the type byte, then a value whose width it sets. Float and int take 4 bytes and long
     * takes 8. A string is a length byte then UTF-8 bytes. A boolean is one byte, where any
     * non-zero is true. A float list is a count byte then 4 bytes per float.
     */
    private static Object readValue(ByteBuffer buffer) {
        int type = buffer.get() & 0xFF;
        switch (type) {
            case TYPE_NONE:
                return null;
            case TYPE_FLOAT:
                return buffer.getFloat();
            case TYPE_LONG:
                return buffer.getLong();
            case TYPE_INTEGER:
                return buffer.getInt();
            case TYPE_STRING:
                byte[] text = new byte[buffer.get() & 0xFF];
                buffer.get(text);
                return new String(text, StandardCharsets.UTF_8);
            case TYPE_BOOLEAN:
                return buffer.get() != 0;
            case TYPE_FLOAT_LIST:
                List<Float> values = new ArrayList<>();
                for (int count = buffer.get() & 0xFF; count > 0; count--) {
                    values.add(buffer.getFloat());
                }
                return values;
            default:
                // With an unknown type the width of the value is unknown, so the fields after it
                // cannot be found and the whole payload fails.
                throw new VehicleDataException("Unknown value type " + type);
        }
    }

    public DiscoverVehicleDataResponse transformDiscoverVehicleDataResponse(byte[] payload) {
        List<Long> items = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        // Only whole two-byte ids are read, so an odd trailing byte is dropped.
        while (buffer.remaining() >= 2) {
            items.add((long) (buffer.getShort() & 0xFFFF));
        }
        return new DiscoverVehicleDataResponse(items);
    }

    public VehicleDataSubscriptionResponse transformVehicleDataSubscriptionResponse(byte[] payload) {
        SparseArray<Integer> statuses = new SparseArray<>();
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        // Each record is 3 bytes. A later record for the same id replaces the earlier status.
        while (buffer.remaining() >= 3) {
            statuses.put(buffer.getShort() & 0xFFFF, buffer.get() & 0xFF);
        }
        return new VehicleDataSubscriptionResponse(statuses);
    }
}
