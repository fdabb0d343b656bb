package com.solraria.kaas.library.external;

/**
 * The names equal those of KaasBleConnection.BleConnectionState, which is mapped onto this by name.
 */
public enum BleConnectionState {
    /**
     * A renamed constant would no longer match its counterpart by name.
     */
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
