/*
 * An exception carrying a message and an optional type that classifies the failure; the type is
 * null when not given.
 */
package com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbcommunication

class CbBluetoothException(message: String, val type: CbBluetoothExceptionType? = null) : Exception(message)

enum class CbBluetoothExceptionType { NOT_SUPPORTED, NOT_ENABLED, MISSING_LOCATION_PERMISSION, GPS_NOT_ENABLED }
