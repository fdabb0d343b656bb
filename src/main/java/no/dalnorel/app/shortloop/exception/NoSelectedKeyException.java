/*
 * Checked library exception whose message is the public constant NO_KEY_SELECTED; it holds no
 * other state.
 */
package no.dalnorel.app.shortloop.exception;

public class NoSelectedKeyException extends ShortloopException {

    public static final String NO_SELECTED_KEY_EXCEPTION_MESSAGE = "NO_KEY_SELECTED";

    public NoSelectedKeyException() {
        super(NO_SELECTED_KEY_EXCEPTION_MESSAGE);
    }
}
