/*
 * Callback taking one value of type T and returning nothing, usable as a lambda.
 */
package no.dalnorel.app.util;

public interface Consumer<T> {
    void accept(T t);
}
