/*
 * Exception whose message is always the fixed code QNR_ERROR, with the caller's detail text kept
 * separately in causeMessage.
 */
package no.dalnorel.app.shortloop.exception;

public final class BadQnrException extends ShortloopException {

    private final String causeMessage;

    public BadQnrException(String causeMessage) {
        super("QNR_ERROR");
        this.causeMessage = causeMessage;
    }

    public String getCauseMessage() {
        return causeMessage;
    }
}
