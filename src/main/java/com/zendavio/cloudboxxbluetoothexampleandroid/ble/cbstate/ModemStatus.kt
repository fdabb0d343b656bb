package com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate

/**
 * Placeholder for MODEM_STATUS; nothing decodes it.
 */
class ModemStatus
