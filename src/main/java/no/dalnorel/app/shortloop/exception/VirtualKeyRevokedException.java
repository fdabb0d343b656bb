package no.dalnorel.app.shortloop.exception;

/**
 * The VK has been revoked and is not valid.
 */
public final class VirtualKeyRevokedException extends ShortloopException {
    /**
     * The message is the fixed code "VK_REVOKED_ERROR", with no further detail.
     */
    public VirtualKeyRevokedException() {
        super("VK_REVOKED_ERROR");
    }
}
