/*
 * Declares authenticating a DESFire session over a communication channel and releasing it
 * afterwards.
 */
package com.solraria.kaas.core.security.provider.desfire;

import com.solraria.kaas.core.security.DesfireAuthenticationState;
import com.solraria.kaas.core.security.DesfireCommunication;

import io.reactivex.Single;

public interface DesfireSessionHandler {

    Single<DesfireAuthenticationState> authenticate(
            final byte[] key,
            final byte[] iv,
            final byte[] sn,
            final DesfireCommunication desfireCommunication);

    /**
     * The implementation also stops forwarding channel data here.
     */
    void close();

}
