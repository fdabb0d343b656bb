/*
 * Checked library exception whose message is the public constant DISCONNECT_FAILED; it holds no
 * other state.
 */
package no.dalnorel.app.shortloop.exception;

public class DisconnectFailedException extends ShortloopException {

    public static final String DISCONNECT_FAILED_EXCEPTION_MESSAGE = "DISCONNECT_FAILED";

    public DisconnectFailedException() {
        super(DISCONNECT_FAILED_EXCEPTION_MESSAGE);
    }
}
