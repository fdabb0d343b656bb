/*
 * Checked library exception whose message is the public constant DISCONNECTED; it holds no other
 * state.
 */
package no.dalnorel.app.shortloop.exception;

public class DisconnectedException extends ShortloopException {

    public static final String DISCONNECTED_EXCEPTION_MESSAGE = "DISCONNECTED";

    public DisconnectedException() {
        super(DISCONNECTED_EXCEPTION_MESSAGE);
    }
}
