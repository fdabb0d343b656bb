package no.dalnorel.app.shortloop;

/**
 * The names are what JavaScript receives.
 */
public enum ConnectionState {
    /**
     * Renaming a constant changes the string JavaScript receives.
     */
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
