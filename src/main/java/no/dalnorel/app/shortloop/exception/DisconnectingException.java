/*
 * Checked library exception whose message is the public constant DISCONNECTING; it holds no other
 * state.
 */
package no.dalnorel.app.shortloop.exception;

public class DisconnectingException extends ShortloopException {

    public static final String DISCONNECTING_EXCEPTION_MESSAGE = "DISCONNECTING";

    public DisconnectingException() {
        super(DISCONNECTING_EXCEPTION_MESSAGE);
    }
}
