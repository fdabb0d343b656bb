package com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate

/**
 * From STATUS_1; the board voltage is in decivolts.
 */
data class Status1(val boardVoltageInDeciVolt: Int)
