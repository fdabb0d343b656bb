package com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbcommunication

import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbcommunication.shared.CbConfiguration.CarInformationService
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate.CbState
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate.DrivingInformation
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate.Gps1
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate.Status1
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Decodes a characteristic value (little-endian) into the matching part of the state; values of
 * other characteristics leave the state unchanged.
 */
class CbStateMapper {
    /**
     * Each absolute read needs a long enough value: at least 10 bytes for DRIVING_INFORMATION_1
     * and STATUS_1, and 8 for GPS_1. A shorter value throws IndexOutOfBoundsException.
     */
    fun mapCharacteristicIntoCbState(cbState: CbState, characteristic: BluetoothCharacteristic) {
        val value = ByteBuffer.wrap(characteristic.value).order(ByteOrder.LITTLE_ENDIAN)
        val carInformation = cbState.carInformation
        when (characteristic.uuid) {
            // mileage: uint32 at byte 6
            CarInformationService.DRIVING_INFORMATION_1 ->
                carInformation.drivingInformation = DrivingInformation(value.getInt(6).toLong() and 0xFFFFFFFFL)
            // board voltage: uint16 at byte 8
            CarInformationService.STATUS_1 ->
                carInformation.status1 = Status1(value.getShort(8).toInt() and 0xFFFF)
            // latitude and longitude: float32 at bytes 0 and 4
            CarInformationService.GPS_1 ->
                carInformation.gps1 = Gps1(value.getFloat(0), value.getFloat(4))
        }
    }
}
