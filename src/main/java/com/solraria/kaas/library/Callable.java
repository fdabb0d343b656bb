/*
 * Describes an operation run blocking with sync, through a Callback with async, or as the reactive
 * type F, with its progress tracked in State.
 */
package com.solraria.kaas.library;

public interface Callable<T, F> {

    enum State {
        PENDING("PENDING"), RUNNING("RUNNING"), COMPLETED("COMPLETED");
        private String state;

        State(String state) {
            this.state = state;
        }

        public final String getState() {
            return state;
        }
    }

    T sync() throws Throwable;

    void async(Callback<T> callback);

    F reactivex();

    State getState();

    void cancel();

    /**
     * Throws for any state but PENDING, so a completed operation is refused as well as a running
     * one.
     */
    default void checkStateNotRunning(State state) {
        if (state != Callable.State.PENDING) {
            throw new IllegalStateException("The operation is already running or has already completed");
        }
    }
}
