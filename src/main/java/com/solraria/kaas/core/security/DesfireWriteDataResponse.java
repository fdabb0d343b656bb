package com.solraria.kaas.core.security;

/**
 * Outcome of a Desfire write.
 */
public final class DesfireWriteDataResponse {
    /**
     * SUCCESSFUL is the only constant, so the state itself cannot report a failed write.
     */
    public enum State {
        SUCCESSFUL
    }

    private State state;

    public final State getState() {
        return state;
    }
}
