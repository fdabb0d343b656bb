package com.solraria.kaas.ble.internal.authentication;

import com.solraria.kaas.ble.KaasBleConnection;

import io.reactivex.Single;

/**
 * Authenticates a new connection to a vehicle box, and ends that authentication again.
 */
public interface AuthenticationController {

    /**
     * KaasDevice fails the connection on any state but SUCCESSFUL.
     */
    Single<AuthenticationState> authenticate(KaasBleConnection connection);

    /**
     * KaasDevice calls this on disconnect() or on a connection error, at most once per
     * establishConnection config.
     */
    void revoke();

    enum AuthenticationState {
        SUCCESSFUL,
        AUTHENTICATION_FAILED,
        ERROR_UNKNOWN;

        public boolean isSuccessful() {
            return this == SUCCESSFUL;
        }
    }
}
