/*
 * Instantiable holder of a single static null test, matching Checks.isNull.
 */
package com.solraria.kaas.library;

public class Utils {
    public Utils() {
    }

    public static boolean isNull(Object object) {
        return object == null;
    }
}
