/*
 * Checked library exception whose message is always the public constant INVALID_KEY, while the
 * caller's detail text is kept apart in causeMessage and returned unchanged by getCauseMessage.
 */
package no.dalnorel.app.shortloop.exception;

public class InvalidKeyException extends ShortloopException {

    public static final String INVALID_KEY_EXCEPTION_MESSAGE = "INVALID_KEY";

    private final String causeMessage;

    public InvalidKeyException(String causeMessage) {
        super(INVALID_KEY_EXCEPTION_MESSAGE);
        this.causeMessage = causeMessage;
    }

    public String getCauseMessage() {
        return causeMessage;
    }
}
