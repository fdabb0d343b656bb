/*
 * Immutable holder of one AvailabilityState, built only through the global factory because the
 * constructor is private.
 */
package no.dalnorel.app;

import java.util.Objects;

public class AvailabilityStateUpdate {
    private final AvailabilityState state;

    private AvailabilityStateUpdate(AvailabilityState state) {
        // Fails fast with NullPointerException, so getState never returns null.
        Objects.requireNonNull(state);
        this.state = state;
    }

    public static AvailabilityStateUpdate global(AvailabilityState state) {
        return new AvailabilityStateUpdate(state);
    }

    public AvailabilityState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "AvailabilityStateUpdate{" +
            "state=" + state +
            '}';
    }
}
