package com.solraria.kaas.library.external;

/**
 * The session request token the integrator turns into a session response.
 */
public class SessionRequest {
    private final String token;

    public SessionRequest(String token) {
        // The token is kept as given; null or empty is not rejected.
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
