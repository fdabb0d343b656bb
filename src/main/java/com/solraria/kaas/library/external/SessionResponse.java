package com.solraria.kaas.library.external;

/**
 * The session response token that opens a session.
 */
public class SessionResponse {
    private final String token;

    private SessionResponse(String token) {
        this.token = token;
    }

    /**
     * The only way to create one; the token is stored without checks.
     */
    public static SessionResponse with(String token) {
        return new SessionResponse(token);
    }

    public String getToken() {
        return token;
    }
}
