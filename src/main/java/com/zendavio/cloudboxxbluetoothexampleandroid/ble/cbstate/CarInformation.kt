/*
 * Mutable holder for five car readings, each of which starts as null and can be reassigned.
 */
package com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate

data class CarInformation(
    var drivingInformation: DrivingInformation? = null,
    var status1: Status1? = null,
    var gps1: Gps1? = null,
    var cardMonitoring: CardMonitoring? = null,
    var modemStatus: ModemStatus? = null
)
