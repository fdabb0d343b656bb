package no.dalnorel.app.shortloop;

import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbcommunication.shared.CbConfiguration;
import com.polidea.rxandroidble2.RxBleConnection;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import no.dalnorel.host.ble.FakePeripheral;

/**
 * Stand-in: a CloudBoxx box, the Bluetooth unit in the car that an Invers virtual key opens. It
 * advertises its QNR as its name. The phone writes the key's token in chunks to AUTHORIZE_PHONE;
 * the box answers on DEBUG (0 = accepted, 0xFE = wrong token) and then notifies a fresh
 * COMMAND_CHALLENGE. A COMMAND_PHONE write (command word, then the first 10 bytes of
 * HmacSHA1(session key, command word || challenge)) with a valid HMAC is carried out on STATUS_1
 * and answered with a new challenge; any other is ignored. STATUS_1, DRIVING_INFORMATION_1 and
 * GPS_1 can be read.
 */
public class CloudBoxxBox extends FakePeripheral {

    private static final CbConfiguration.CarInformationService INFO = CbConfiguration.CarInformationService.INSTANCE;
    private static final CbConfiguration.CarControlService CONTROL = CbConfiguration.CarControlService.INSTANCE;

    /** DEBUG codes, as InversConnection.DebugCharacteristicValue reads them. */
    static final byte NO_ERROR = 0;
    static final byte TOKEN_ERROR = (byte) 0xFE;

    private static final int COMMAND_LENGTH = 10;
    private static final byte LOCKED = 1;
    private static final byte UNLOCKED = 2;

    private final byte[] token;
    private final byte[] sessionKey;
    /** [1] central lock, [2] immobilizer (1 locked, 2 unlocked), [8-9] board voltage in dV. */
    private final ByteBuffer status1 = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN);
    /** [6-9] mileage in 0.1 km. */
    private final ByteBuffer drivingInformation1 = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
    /** [0-3] latitude, [4-7] longitude (0,0 = no fix). */
    private final ByteBuffer gps1 = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
    private final ByteArrayOutputStream receivedToken = new ByteArrayOutputStream();
    private final SecureRandom random = new SecureRandom();
    /** The last challenge sent; null until the phone is authorized on this link. */
    private byte[] challenge;

    public CloudBoxxBox(String qnr, String macAddress, byte[] token, byte[] sessionKey) {
        super(qnr, macAddress, RxBleConnection.GATT_MTU_MINIMUM, services());
        this.token = token.clone();
        this.sessionKey = sessionKey.clone();
        status1.put(1, LOCKED).put(2, LOCKED);
    }

    private static Map<UUID, List<UUID>> services() {
        Map<UUID, List<UUID>> services = new LinkedHashMap<>();
        services.put(INFO.getID(), Arrays.asList(INFO.getCOMMAND_CHALLENGE(), INFO.getDEBUG(),
                INFO.getSTATUS_1(), INFO.getDRIVING_INFORMATION_1(), INFO.getGPS_1()));
        services.put(CONTROL.getID(), Arrays.asList(CONTROL.getAUTHORIZE_PHONE(), CONTROL.getCOMMAND_PHONE()));
        return services;
    }

    /** What the car reports: board voltage in dV, mileage in 0.1 km, position. */
    public synchronized void setVehicleData(int boardVoltageDeciVolt, long mileage, float latitude, float longitude) {
        status1.putShort(8, (short) boardVoltageDeciVolt);
        drivingInformation1.putInt(6, (int) mileage);
        gps1.putFloat(0, latitude).putFloat(4, longitude);
    }

    /** The DEBUG code for a complete token. */
    protected byte checkToken(byte[] received) {
        return Arrays.equals(received, token) ? NO_ERROR : TOKEN_ERROR;
    }

    @Override
    protected synchronized byte[] onRead(UUID characteristic) {
        if (characteristic.equals(INFO.getSTATUS_1())) return status1.array().clone();
        if (characteristic.equals(INFO.getDRIVING_INFORMATION_1())) return drivingInformation1.array().clone();
        if (characteristic.equals(INFO.getGPS_1())) return gps1.array().clone();
        throw new IllegalArgumentException("Not readable: " + characteristic);
    }

    @Override
    protected synchronized void onWrite(UUID characteristic, byte[] value) throws GeneralSecurityException {
        if (characteristic.equals(CONTROL.getAUTHORIZE_PHONE())) {
            receiveToken(value);
        } else if (characteristic.equals(CONTROL.getCOMMAND_PHONE())) {
            command(value);
        } else {
            throw new IllegalArgumentException("Not writable: " + characteristic);
        }
    }

    @Override
    protected synchronized void onDisconnected() {
        challenge = null;
        receivedToken.reset();
    }

    /**
     * A chunk is [remaining token bytes, 16-bit little-endian; up to 18 token bytes]; the last
     * chunk holds all that remains.
     */
    private void receiveToken(byte[] chunk) {
        int remaining = (chunk[0] & 0xFF) | (chunk[1] & 0xFF) << 8;
        receivedToken.write(chunk, 2, chunk.length - 2);
        if (remaining == chunk.length - 2) {
            byte code = checkToken(receivedToken.toByteArray());
            receivedToken.reset();
            sendNotification(INFO.getDEBUG(), new byte[] {code});
            if (code == NO_ERROR) {
                newChallenge();
            }
        }
    }

    private void command(byte[] value) throws GeneralSecurityException {
        if (challenge == null || value.length != 2 * COMMAND_LENGTH) return;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(sessionKey, "HmacSHA1"));
        mac.update(value, 0, COMMAND_LENGTH);
        mac.update(challenge);
        byte[] expected = Arrays.copyOf(mac.doFinal(), COMMAND_LENGTH);
        if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(value, COMMAND_LENGTH, value.length))) return;

        int bits = (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
        if ((bits & InversCommand.CENTRAL_LOCK_CLOSE.bit) != 0) status1.put(1, LOCKED);
        if ((bits & InversCommand.CENTRAL_LOCK_OPEN.bit) != 0) status1.put(1, UNLOCKED);
        if ((bits & InversCommand.IMMOBILIZER_LOCK.bit) != 0) status1.put(2, LOCKED);
        if ((bits & InversCommand.IMMOBILIZER_UNLOCK.bit) != 0) status1.put(2, UNLOCKED);
        newChallenge();
        if ((bits & InversCommand.TRIGGER_DISCONNECT.bit) != 0) dropLink();
    }

    private void newChallenge() {
        challenge = new byte[8];
        random.nextBytes(challenge);
        sendNotification(INFO.getCOMMAND_CHALLENGE(), challenge.clone());
    }
}
