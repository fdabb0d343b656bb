package com.solraria.kaas.core.security;

/**
 * Public state of a Desfire authentication. The constant names are those of
 * core.AuthenticationStatus, which maps to them by name.
 */
public final class DesfireAuthenticationState {
    /**
     * Renaming a constant breaks the name mapping in DesfireSessionHandlerImpl, where valueOf then
     * throws IllegalArgumentException.
     */
    public enum AuthenticationStatus {
        AUTHENTICATION_ONGOING, AUTHENTICATION_COMPLETED, AUTHENTICATION_FAILED, AUTHENTICATION_CLOSED,
        AUTHENTICATION_UNKNOWN
    }

    public enum AuthenticationError {
        NO_ERROR, DATA_TO_BIG, WRONG_RA_RECEIVED, INVALID_FUNCTION_CODE, MBEDTLS_ERROR,
        AUTHENTICATION_ALREADY_ONGOING, UNKNOWN_ERROR
    }

    private final AuthenticationStatus status;
    private final AuthenticationError error;

    private DesfireAuthenticationState(AuthenticationStatus status, AuthenticationError error) {
        this.status = status;
        this.error = error;
    }

    /**
     * Any status may pair with any error. Nothing checks, for example, that AUTHENTICATION_FAILED
     * comes with an error other than NO_ERROR.
     */
    public static DesfireAuthenticationState build(AuthenticationStatus status, AuthenticationError error) {
        return new DesfireAuthenticationState(status, error);
    }
}
