/*
 * Functional interface producing a value of type T on each call, with no arguments.
 */
package no.dalnorel.app.util;

@FunctionalInterface
public interface Supplier<T> {
    T get();
}
