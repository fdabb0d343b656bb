package com.zendavio.cloudboxxbluetoothexampleandroid.ble.cbstate

/**
 * Status byte values; the companions carry the getWithDefault lookups of EnumExtensions.kt.
 */
enum class OpeningState(val byte: Byte) { UNKNOWN(0); companion object }

/**
 * The empty companion object lets companion extensions such as getWithDefault be declared on
 * LockState.
 */
enum class LockState(val byte: Byte) { UNKNOWN(0); companion object }

enum class PowerState(val byte: Byte) { UNKNOWN(0); companion object }

enum class InsertionState(val byte: Byte) { UNKNOWN(0); companion object }

enum class CardState(val byte: Byte) { NOT_AVAILABLE(0); companion object }
