/*
 * Immutable write outcome made through build; SUCCESSFUL is the only State, and build stores
 * whatever it receives, null included.
 */
package com.solraria.kaas.core.security;

/**
 * Outcome of a TLS write.
 */
public final class TlsWriteDataResponse {
    public enum State {
        SUCCESSFUL
    }

    private final State state;

    private TlsWriteDataResponse(State state) {
        this.state = state;
    }

    public static TlsWriteDataResponse build(State state) {
        return new TlsWriteDataResponse(state);
    }

    public final State getState() {
        return state;
    }
}
