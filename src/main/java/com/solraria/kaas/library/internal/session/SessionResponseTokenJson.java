package com.solraria.kaas.library.internal.session;

/**
 * The JSON of a session response token: where and how to reach the backend, and the key the
 * backend signs virtual keys with.
 */
public final class SessionResponseTokenJson {
    public ClearTextMessage clearTextMessage;
    public String backendPublicKey;

    /**
     * Sits under the clearTextMessage key, while backendPublicKey stays at the top level.
     */
    public static final class ClearTextMessage {
        public String url;
        public String apiKey;
        public String secretKey;
    }
}
