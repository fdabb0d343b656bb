package no.dalnorel.app.shortloop.exception;

/**
 * Internal error in the device.
 */
public final class InternalDeviceErrorException extends ShortloopException {

    /**
     * The message is passed through unchanged and no fixed code is added.
     */
    public InternalDeviceErrorException(String msg) {
        super(msg);
    }
}
