/*
 * Static null and emptiness predicates; the private constructor blocks instances.
 */
package com.solraria.kaas.library;

/**
 * Null and emptiness checks.
 */
public final class Checks {
    private Checks() {
    }

    public static boolean isInitialized(Object object) {
        return object != null;
    }

    /**
     * null counts as empty, so isNotEmpty(null) is false, while isNotEmpty(" ") is true because
     * whitespace is not trimmed.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * isInitialized, isNotNull and isPresent are the same test, as are isNull and isAbsent.
     */
    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isAbsent(Object object) {
        return object == null;
    }

    public static boolean isPresent(Object object) {
        return object != null;
    }
}
