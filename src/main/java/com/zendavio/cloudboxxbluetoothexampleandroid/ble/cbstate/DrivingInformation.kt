package com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate

/**
 * From DRIVING_INFORMATION_1; the mileage is in units of 0.1 km.
 */
data class DrivingInformation(val totalMileage: Long)
