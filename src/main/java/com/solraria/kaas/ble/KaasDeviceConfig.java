/*
 * Holds, without change, the AuthenticationController that KaasDevice uses to authenticate and
 * revoke, together with the payload size of one write. Builder takes both values up front, so
 * neither is optional.
 */
package com.solraria.kaas.ble;

import com.solraria.kaas.ble.internal.authentication.AuthenticationController;

/**
 * How to connect to a vehicle: who authenticates, and the payload size of one write.
 */
public final class KaasDeviceConfig {
    private final AuthenticationController authenticationController;
    /**
     * Payload bytes per write; KaasDevice requests an MTU of this plus three, so 20 asks for 23.
     */
    private final int mtu;

    private KaasDeviceConfig(Builder builder) {
        this.authenticationController = builder.authenticationController;
        this.mtu = builder.mtu;
    }

    public AuthenticationController getAuthenticationController() {
        return authenticationController;
    }

    public int getMtu() {
        return mtu;
    }

    public static final class Builder {
        private final AuthenticationController authenticationController;
        private final int mtu;

        public Builder(AuthenticationController authenticationController, int mtu) {
            this.authenticationController = authenticationController;
            this.mtu = mtu;
        }

        public KaasDeviceConfig build() {
            return new KaasDeviceConfig(this);
        }
    }
}
