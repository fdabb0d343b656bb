package no.dalnorel.app.shortloop.exception;

/**
 * The superclass of all exceptions thrown in the library.
 */
public abstract class ShortloopException extends Exception {

    /**
     * The class is checked (it extends Exception), so callers must catch or declare every
     * subclass.
     */
    public ShortloopException(String message) {
        super(message);
    }
}
