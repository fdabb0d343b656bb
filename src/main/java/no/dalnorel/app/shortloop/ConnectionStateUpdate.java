/*
 * Pairs a connection state with the cookie of the connection it belongs to. The static factory
 * withCookie is the only way to build an instance. relevantFor lets a listener keep only the
 * updates for its own cookie.
 */
package no.dalnorel.app.shortloop;

import java.util.Objects;

/**
 * One non-null ConnectionState for the connection opened with a cookie; the cookie may be null.
 */
public final class ConnectionStateUpdate {
    private final ConnectionState state;
    private final String cookie;

    private ConnectionStateUpdate(ConnectionState state, String cookie) {
        // Fails with NullPointerException at creation, rather than later when something reads the
        // state.
        Objects.requireNonNull(state);
        this.state = state;
        this.cookie = cookie;
    }

    public static ConnectionStateUpdate withCookie(ConnectionState state, String cookie) {
        return new ConnectionStateUpdate(state, cookie);
    }

    public ConnectionState getState() {
        return state;
    }

    public String getCookie() {
        return cookie;
    }

    /**
     * Objects.equals makes a null cookie match only a null argument, so an update built without a
     * cookie reaches only callers that ask with null.
     */
    public boolean relevantFor(String cookie) {
        return Objects.equals(this.cookie, cookie);
    }

    @Override
    public String toString() {
        return "ConnectionStateUpdate{" +
            "state=" + state +
            ", cookie=" + cookie +
            '}';
    }
}
