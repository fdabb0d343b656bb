package com.solraria.kaas.ble;

/**
 * An authenticated connection to a vehicle box.
 */
public interface KaasBleConnection {

    /**
     * The names equal those of the library's external BleConnectionState.
     */
    enum BleConnectionState {
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        DISCONNECTING;

        /**
         * CONNECTING and DISCONNECTING both count as not connected.
         */
        public boolean isConnected() {
            return this == CONNECTED;
        }
    }
}
