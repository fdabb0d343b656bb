package com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbcommunication

import java.util.UUID

/**
 * One characteristic's value as read from the box.
 */
class BluetoothCharacteristic(val uuid: UUID, val value: ByteArray)
