/*
 * Stand-in for the KaaS vehicle box, the BLE device in the vehicle. It advertises under the
 * Bluetooth name of its virtual keys and serves the Rabbit profile of KaasBleProfile:
 * - transfer: answers time sync (time/st with the status it was set to, time/seed with fresh bytes),
 *   the ECU message id (se/msg_id) and ECU messages (se/set, kept in order); other resources are
 *   answered RESOURCE_NOT_FOUND;
 * - auth: plays the vehicle side of the secure channel with the security core stand-in's engine,
 *   accepting only a phone key that the backend stand-in registered for this vehicle; each command
 *   byte received over it is answered {cmd, 00, 90}, or {cmd, 00, 91, code} while an error code is
 *   set;
 * - vehicle data: discover, get values and subscribe, from the values it holds; a value set while
 *   subscribed to is sent at once.
 * It is a peripheral of the shared BLE stand-in (FakePeripheral: writes are handled one after
 * another on its GATT thread) and can drop the link. Frames, segments and codes are the SDK's own (Request, Response, SegProtocolImpl,
 * VehicleDataOperation, VehicleDataMapper's value types).
 */
package com.solraria.kaas.ble;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataOperation;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.mapper.VehicleDataMapper;
import com.solraria.kaas.core.security.core.SecureChannel;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.Unit;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import no.dalnorel.host.ble.FakePeripheral;

public final class KaasVehicleBox extends FakePeripheral {
    private static final int MTU = 244;
    private static final long COMMAND_TIME_MILLIS = 100;
    private static final long RECORD_TIME_MILLIS = 20;
    private static final UUID TRANSFER_TX = KaasBleProfile.Rabbit.TransferService.TRANSFER_TX_CHARACTERISTIC_UUID;
    private static final UUID TRANSFER_RX = KaasBleProfile.Rabbit.TransferService.TRANSFER_RX_CHARACTERISTIC_UUID;
    private static final UUID AUTH_TX = KaasBleProfile.Rabbit.AuthService.AUTH_TX_CHARACTERISTIC_UUID;
    private static final UUID AUTH_RX = KaasBleProfile.Rabbit.AuthService.AUTH_RX_CHARACTERISTIC_UUID;
    private static final UUID VDS_TX = KaasBleProfile.Rabbit.VehicleDataService.VDS_TX_CHARACTERISTIC_UUID;
    private static final UUID VDS_RX = KaasBleProfile.Rabbit.VehicleDataService.VDS_RX_CHARACTERISTIC_UUID;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final KeyPair vehicleKey;
    private final Predicate<PublicKey> acceptedPhone;
    private final Scheduler recordTime = Schedulers.from(Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "vehicle box secure element");
        thread.setDaemon(true);
        return thread;
    }));
    private final Map<UUID, SegProtocolImpl.Reassembler> reassemblers = new HashMap<>();
    private final Map<Long, byte[]> values = new LinkedHashMap<>();
    private final Set<Long> subscribed = new LinkedHashSet<>();
    private final List<byte[]> ecuMessages = new ArrayList<>();
    private final List<Byte> commands = new ArrayList<>();
    private SecureChannel channel;
    private byte slot;
    private int timeStatus;
    private long lastMessageId;
    private Integer commandError;

    /**
     * acceptedPhone decides, from the backend stand-in, whether a phone key may open this vehicle.
     */
    public KaasVehicleBox(String bluetoothName, String macAddress, KeyPair vehicleKey, Predicate<PublicKey> acceptedPhone) {
        super(bluetoothName, macAddress, MTU + 3, Collections.singletonMap(KaasBleProfile.Rabbit.SERVICE_UUID,
                Arrays.asList(TRANSFER_TX, TRANSFER_RX, AUTH_TX, AUTH_RX, VDS_TX, VDS_RX)));
        this.vehicleKey = vehicleKey;
        this.acceptedPhone = acceptedPhone;
    }

    @Override
    protected byte[] onRead(UUID characteristic) {
        throw new UnsupportedOperationException("Nothing to read");
    }

    @Override
    protected synchronized void onDisconnected() {
        channel = null;
        reassemblers.clear();
        subscribed.clear();
    }

    // What a test sets or reads

    /** The status time/st answers: 0 synchronised, 1 acceptable, 2 needed. */
    public synchronized void setTimeStatus(int timeStatus) {
        this.timeStatus = timeStatus;
    }

    public synchronized void setLastMessageId(long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    /** The code each command is answered with from now on; null answers success. */
    public synchronized void setCommandError(Integer commandError) {
        this.commandError = commandError;
    }

    public synchronized List<byte[]> getEcuMessages() {
        return new ArrayList<>(ecuMessages);
    }

    public synchronized List<Byte> getCommands() {
        return new ArrayList<>(commands);
    }

    public synchronized boolean isSessionOpen() {
        return channel != null && channel.isOpen();
    }

    /**
     * Holds a value (Float, Long, Integer, String, Boolean or a List of Float) of an item, taken now;
     * when the phone subscribed to the item, the value is sent at once.
     */
    public synchronized void setValue(Item item, Object value, Unit unit) {
        byte[] entry = entry(item.getValue(), value, unit);
        values.put(item.getValue(), entry);
        if (subscribed.contains(item.getValue())) {
            sendNotification(VDS_RX, frame(VehicleDataOperation.GET_VALUES, entry));
        }
    }

    /** Drops the link, as a box going out of range. */
    @Override
    public void dropLink() {
        super.dropLink();
    }

    @Override
    protected synchronized void onWrite(UUID characteristic, byte[] value) {
        if (characteristic.equals(VDS_TX)) {
            vehicleData(value);
            return;
        }
        SegProtocolImpl.Reassembler reassembler = reassemblers.get(characteristic);
        if (reassembler == null) {
            reassembler = new SegProtocolImpl.Reassembler();
            reassemblers.put(characteristic, reassembler);
        }
        byte[] message = reassembler.accept(value);
        if (message == null) {
            return;
        }
        if (characteristic.equals(TRANSFER_TX)) {
            transfer(message);
        } else if (characteristic.equals(AUTH_TX)) {
            auth(message);
        }
    }

    private void transfer(byte[] frame) {
        Request request = Request.decode(frame);
        SegProtocolError status = SegProtocolError.NO_ERROR;
        byte[] content = new byte[0];
        switch (request.getResource()) {
            case "time/st":
                content = new byte[]{(byte) timeStatus};
                break;
            case "time/seed":
                content = new byte[8];
                RANDOM.nextBytes(content);
                break;
            case "se/msg_id":
                content = ByteBuffer.allocate(4).putInt((int) lastMessageId).array();
                break;
            case "se/set":
                ecuMessages.add(request.getPayload());
                break;
            default:
                status = SegProtocolError.RESOURCE_NOT_FOUND;
        }
        send(TRANSFER_RX, new Response(Response.REPLY, Request.idOf(frame), status, request.getResource(), content).encode());
    }

    /**
     * Each record carries the key's slot id first; the answers carry it too.
     */
    private void auth(byte[] message) {
        slot = message[0];
        if (channel == null) {
            channel = SecureChannel.server(vehicleKey, acceptedPhone, new SecureChannel.Listener() {
                @Override
                public void output(byte[] bytes) {
                    byte[] prefixed = new byte[bytes.length + 1];
                    prefixed[0] = slot;
                    System.arraycopy(bytes, 0, prefixed, 1, bytes.length);
                    // The box's secure element takes a moment for each record; records keep their order.
                    recordTime.scheduleDirect(() -> send(AUTH_RX, prefixed), RECORD_TIME_MILLIS, TimeUnit.MILLISECONDS);
                }

                @Override
                public void data(byte[] plaintext) {
                    command(plaintext[0]);
                }

                @Override
                public void status(int state, int level, int description) {
                    // An ended session is forgotten; the next hello starts a new one.
                    if (state == SecureChannel.CLOSED) {
                        channel = null;
                    }
                }
            });
        }
        channel.input(Arrays.copyOfRange(message, 1, message.length));
    }

    /**
     * The box takes a moment to carry a command out before it answers.
     */
    private void command(byte command) {
        commands.add(command);
        byte[] answer = commandError == null
                ? new byte[]{command, 0x00, (byte) 0x90}
                : new byte[]{command, 0x00, (byte) 0x91, commandError.byteValue()};
        SecureChannel session = channel;
        Completable.timer(COMMAND_TIME_MILLIS, TimeUnit.MILLISECONDS).subscribe(() -> {
            synchronized (this) {
                session.write(answer);
            }
        });
    }

    private void vehicleData(byte[] frame) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        ByteBuffer request = ByteBuffer.wrap(frame, 2, frame.length - 2);
        if (frame[1] == VehicleDataOperation.DISCOVER.getValue()) {
            for (long id : values.keySet()) {
                payload.writeBytes(ByteBuffer.allocate(2).putShort((short) id).array());
            }
            sendNotification(VDS_RX, frame(VehicleDataOperation.DISCOVER, payload.toByteArray()));
        } else if (frame[1] == VehicleDataOperation.GET_VALUES.getValue()) {
            request.get();
            while (request.remaining() >= 2) {
                byte[] entry = values.get((long) (request.getShort() & 0xFFFF));
                if (entry != null) {
                    payload.writeBytes(entry);
                }
            }
            sendNotification(VDS_RX, frame(VehicleDataOperation.GET_VALUES, payload.toByteArray()));
        } else if (frame[1] == VehicleDataOperation.SUBSCRIBE.getValue()) {
            while (request.remaining() >= 15) {
                long id = request.getShort() & 0xFFFF;
                request.position(request.position() + 13);
                boolean known = values.containsKey(id);
                if (known) {
                    subscribed.add(id);
                }
                payload.writeBytes(ByteBuffer.allocate(3).putShort((short) id).put((byte) (known ? 0 : 1)).array());
            }
            sendNotification(VDS_RX, frame(VehicleDataOperation.SUBSCRIBE, payload.toByteArray()));
        }
    }

    private static byte[] frame(VehicleDataOperation operation, byte[] payload) {
        byte[] frame = new byte[payload.length + 2];
        frame[0] = 0x01;
        frame[1] = (byte) operation.getValue();
        System.arraycopy(payload, 0, frame, 2, payload.length);
        return frame;
    }

    /** One value as VehicleDataMapper reads it: id, error, type, value, timestamp, unit. */
    private static byte[] entry(long id, Object value, Unit unit) {
        ByteBuffer buffer = ByteBuffer.allocate(64).putShort((short) id).put((byte) 0);
        if (value instanceof Float) {
            buffer.put((byte) VehicleDataMapper.TYPE_FLOAT).putFloat((Float) value);
        } else if (value instanceof Long) {
            buffer.put((byte) VehicleDataMapper.TYPE_LONG).putLong((Long) value);
        } else if (value instanceof Integer) {
            buffer.put((byte) VehicleDataMapper.TYPE_INTEGER).putInt((Integer) value);
        } else if (value instanceof String) {
            byte[] text = ((String) value).getBytes(StandardCharsets.UTF_8);
            buffer.put((byte) VehicleDataMapper.TYPE_STRING).put((byte) text.length).put(text);
        } else if (value instanceof Boolean) {
            buffer.put((byte) VehicleDataMapper.TYPE_BOOLEAN).put((byte) ((Boolean) value ? 1 : 0));
        } else {
            List<?> list = (List<?>) value;
            buffer.put((byte) VehicleDataMapper.TYPE_FLOAT_LIST).put((byte) list.size());
            for (Object element : list) {
                buffer.putFloat((Float) element);
            }
        }
        byte[] unitName = unit == null ? new byte[0] : unit.name().getBytes(StandardCharsets.US_ASCII);
        buffer.putInt((int) (System.currentTimeMillis() / 1000)).put((byte) unitName.length).put(unitName);
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    private void send(UUID characteristic, byte[] message) {
        for (byte[] segment : SegProtocolImpl.segment(message, MTU)) {
            sendNotification(characteristic, segment);
        }
    }
}
