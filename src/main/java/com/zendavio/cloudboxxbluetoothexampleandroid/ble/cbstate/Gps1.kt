package com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate

/**
 * From GPS_1; 0,0 means the box has no fix.
 */
data class Gps1(val latitude: Float, val longitude: Float)
