/*
 * Checked library exception with the fixed message VK_FORMAT_ERROR and no other state.
 */
package no.dalnorel.app.shortloop.exception;

public final class VirtualKeyFormatException extends ShortloopException {
    public VirtualKeyFormatException() {
        super("VK_FORMAT_ERROR");
    }
}
