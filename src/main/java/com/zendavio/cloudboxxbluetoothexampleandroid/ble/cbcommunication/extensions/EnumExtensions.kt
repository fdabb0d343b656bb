/*
 * Turns a raw status byte into the matching state enum by scanning every constant's byte field. A
 * byte with no match returns a fallback constant instead of null or an exception.
 */
package com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbcommunication.extensions

import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate.CardState
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate.InsertionState
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate.LockState
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate.OpeningState
import com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate.PowerState

/**
 * If two constants share a byte, find returns the first in declaration order.
 */
fun OpeningState.Companion.getWithDefault(byte: Byte): OpeningState {
    return enumValues<OpeningState>().find { it.byte == byte }
        ?: OpeningState.UNKNOWN
}

fun LockState.Companion.getWithDefault(byte: Byte): LockState {
    return enumValues<LockState>().find { it.byte == byte }
        ?: LockState.UNKNOWN
}

fun PowerState.Companion.getWithDefault(byte: Byte): PowerState {
    return enumValues<PowerState>().find { it.byte == byte }
        ?: PowerState.UNKNOWN
}

fun InsertionState.Companion.getWithDefault(byte: Byte): InsertionState {
    return enumValues<InsertionState>().find { it.byte == byte }
        ?: InsertionState.UNKNOWN
}

/**
 * Unlike the other four lookups, an unmatched byte falls back to NOT_AVAILABLE, not UNKNOWN.
 */
fun CardState.Companion.getWithDefault(byte: Byte): CardState {
    return enumValues<CardState>().find { it.byte == byte }
        ?: CardState.NOT_AVAILABLE
}
