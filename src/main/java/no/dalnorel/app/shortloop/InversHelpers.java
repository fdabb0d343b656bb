/*
 * Converts between raw Invers BLE characteristic bytes and app types. Characteristic values are
 * fed through the library's state mapper into a CbState, which is then scaled into VehicleData,
 * and an authorization token is split into length-prefixed chunks for writing.
 */
package no.dalnorel.app.shortloop;

import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbcommunication.BluetoothCharacteristic;
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbcommunication.CbStateMapper;
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbcommunication.shared.CbConfiguration;
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate.CbState;
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate.DrivingInformation;
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate.Gps1;
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate.Status1;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Static helpers for dealing with Invers nuances
 */
public class InversHelpers {

    private InversHelpers() {}

    /**
     * @return A VehicleData whose members are null where the state lacks the matching information
     */
    public static VehicleData cbStateToVehicleData(CbState cbState) {
        // Each of the three parts is looked up separately, and a missing part leaves only its own
        // field null.
        DrivingInformation drivingInformation = cbState.getCarInformation().getDrivingInformation();

        // Both readings are divided by ten, so a raw 123456 gives 12345.6 and a board voltage of
        // 124 gives 12.4.
        Float mileage = drivingInformation != null ? (drivingInformation.getTotalMileage() / 10.0F) : null;

        Status1 status1 = cbState.getCarInformation().getStatus1();
        Float batteryVolt = status1 != null ? (status1.getBoardVoltageInDeciVolt() / 10.0F) : null;

        Gps1 gps = cbState.getCarInformation().getGps1();
        // A fix at exactly 0,0 is treated as no location.
        GpsLocation gpsLocation = gps != null && (gps.getLatitude() != 0 || gps.getLongitude() != 0) ? new GpsLocation(gps.getLatitude(), gps.getLongitude()) : null;
        return new VehicleData(mileage, batteryVolt, gpsLocation);
    }

    /**
     * Splits a token into parts that can be sent to the Invers BLE device. Each part starts with
     * the remaining token length as two little-endian bytes.
     * @param token the token data
     */
    public static List<byte[]> splitToken(byte[] token) {
        // The remaining length must fit in the two prefix bytes.
        if (token.length > 0xFFFF) {
            throw new IllegalArgumentException("Token too long: " + token.length);
        }
        final int maxPayloadSize = 18;
        List<byte[]> parts = new ArrayList<>(token.length / maxPayloadSize + 1);
        if (token.length == 0) {
            // An empty token still yields one part, containing just a zero length.
            parts.add(new byte[]{ 0, 0 });
            return parts;
        }
        // Each part holds up to 18 token bytes after the prefix. For a 40-byte token the prefixes
        // are 40, 22 and 4, and the parts are 20, 20 and 6 bytes long.
        for (int i = 0; i < token.length; ) {
            int j = Math.min(i + maxPayloadSize, token.length);
            byte[] part = new byte[j - i + 2];
            final int length = token.length - i;
            part[0] = (byte)(length & 0xFF);
            part[1] = (byte)((length >>> 8) & 0xFF);
            System.arraycopy(token, i, part, 2, j - i);
            parts.add(part);
            i = j;
        }
        return parts;
    }

    /**
     * Each setter maps one characteristic's bytes into a single shared CbState. build hands that
     * state over and drops the reference, so a builder serves only one state.
     */
    public static class CbStateBuilder {

        /**
         * A single mapper shared by all builders.
         */
        private static final CbStateMapper CB_STATE_MAPPER = new CbStateMapper();

        private CbState cbState = new CbState();

        public CbStateBuilder gps1(byte[] value) {
            return apply(value, CbConfiguration.CarInformationService.INSTANCE.getGPS_1());
        }

        public CbStateBuilder status1(byte[] value) {
            return apply(value, CbConfiguration.CarInformationService.INSTANCE.getSTATUS_1());
        }

        public CbStateBuilder drivingInformation1(byte[] value) {
            return apply(value, CbConfiguration.CarInformationService.INSTANCE.getDRIVING_INFORMATION_1());
        }

        public CbStateBuilder modemStatus(byte[] value) {
            return apply(value, CbConfiguration.CarInformationService.INSTANCE.getMODEM_STATUS());
        }

        public CbState build() {
            CbState cbState = this.cbState;
            this.cbState = null;
            return cbState;
        }

        private CbStateBuilder apply(byte[] value, UUID characteristicUuid) {
            CB_STATE_MAPPER.mapCharacteristicIntoCbState(cbState, new BluetoothCharacteristic(characteristicUuid, value));
            return this;
        }
    }
}
