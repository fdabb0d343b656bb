package com.solraria.kaas.library;

/**
 * Listener used when calling an SDK operation asynchronously. The callback gets called once the
 * operation has completed either on a success or error.
 */
public interface Callback<T> {

    /**
     * Once the operation is successfully run, this returns the result.
     *
     * @param result The return data we expect from the operation
     */
    void onSuccess(T result);

    /**
     * When an error is encountered during an operation, this gets sent out.
     * To decide how to resolve the issue, check the Throwable or its cause.
     *
     * @param cause The Throwable cause of the error.
     */
    void onError(Throwable cause);
}
