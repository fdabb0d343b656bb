package com.solraria.kaas.library.ecu;

/**
 * Whether the ECU messages reached the vehicle.
 */
public class EcuSyncResult {
    /**
     * Set once in the constructor; the result never changes afterwards.
     */
    private final boolean successful;

    public EcuSyncResult(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
