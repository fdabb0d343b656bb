package com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate

/**
 * The box's state as far as it has been read; CbStateMapper fills it one characteristic at a time.
 */
class CbState(var carInformation: CarInformation = CarInformation())
