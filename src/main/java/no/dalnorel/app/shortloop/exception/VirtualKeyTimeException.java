/*
 * Checked library exception with the fixed message END_TIME_ERROR and no other state.
 */
package no.dalnorel.app.shortloop.exception;

public final class VirtualKeyTimeException extends ShortloopException {
	public VirtualKeyTimeException() {
        super("END_TIME_ERROR");
	}
}
