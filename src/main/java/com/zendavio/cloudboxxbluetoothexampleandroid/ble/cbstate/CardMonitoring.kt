package com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate

/**
 * Placeholder for CARD_MONITORING; nothing decodes it.
 */
class CardMonitoring
