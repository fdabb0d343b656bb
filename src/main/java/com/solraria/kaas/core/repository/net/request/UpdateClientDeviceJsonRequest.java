/*
 * Holds one push token that Gson writes under the key push_token. The private constructor makes
 * the Builder the only way to create it.
 */
package com.solraria.kaas.core.repository.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of a client device update: the device's push token.
 */
public class UpdateClientDeviceJsonRequest {

    /**
     * Under Gson's default settings, a null token is left out, and the body serializes as an empty
     * JSON object.
     */
    @SerializedName("push_token")
    private final String pushToken;

    private UpdateClientDeviceJsonRequest(final Builder builder) {
        pushToken = builder.pushToken;
    }

    public static class Builder {

        private final String pushToken;

        public Builder(final String pushToken) {
            this.pushToken = pushToken;
        }

        public UpdateClientDeviceJsonRequest build() {
            return new UpdateClientDeviceJsonRequest(this);
        }
    }
}
