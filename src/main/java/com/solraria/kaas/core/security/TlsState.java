/*
 * Immutable snapshot of a TLS session state plus an alert level and description. build is the only
 * way to create one, and it stores the three values unchecked, nulls included.
 */
package com.solraria.kaas.core.security;

/**
 * Public state of the TLS session. The constant names are those of core.TlsStatus, which maps to
 * them by name.
 */
public final class TlsState {
    public enum SessionState {
        OPEN, HANDSHAKE_ON_GOING, CLOSED
    }

    /**
     * WARNING and FATAL are the two TLS alert levels; NO_LEVEL has no TLS counterpart.
     */
    public enum AlertLevel {
        WARNING, FATAL, NO_LEVEL
    }

    /**
     * Apart from NO_DESCRIPTION, each constant bears the name of a TLS alert description, written
     * in upper case.
     */
    public enum AlertDescription {
        CLOSE_NOTIFY, UNEXPECTED_MESSAGE, BAD_RECORD_MAC, DECRYPTION_FAILED, RECORD_OVERFLOW,
        DECOMPRESSION_FAILURE, HANDSHAKE_FAILURE, NO_CERTIFICATE, BAD_CERTIFICATE, UNSUPPORTED_CERTIFICATE,
        CERTIFICATE_REVOKED, CERTIFICATE_EXPIRED, CERTIFICATE_UNKNOWN, ILLEGAL_PARAMETER, UNKNOWN_CA,
        ACCESS_DENIED, DECODE_ERROR, DECRYPT_ERROR, EXPORT_RESTRICTION, PROTOCOL_VERSION,
        INSUFFICIENT_SECURITY, INTERNAL_ERROR, USER_CANCELLED, NO_RENEGOTIATION, NO_DESCRIPTION
    }

    private final SessionState state;
    private final AlertLevel level;
    private final AlertDescription description;

    private TlsState(SessionState state, AlertLevel level, AlertDescription description) {
        this.state = state;
        this.level = level;
        this.description = description;
    }

    public static TlsState build(SessionState state, AlertLevel level, AlertDescription description) {
        return new TlsState(state, level, description);
    }
}
