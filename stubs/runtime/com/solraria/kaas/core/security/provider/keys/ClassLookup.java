/*
 * Stand-in for DexGuard's reflection helper, which resolves a hidden class name at run time. The
 * name stays hidden: this stand-in refuses every lookup, so SecurityModule's reflective fallback is
 * never taken.
 */
package com.solraria.kaas.core.security.provider.keys;

public final class ClassLookup {
    private ClassLookup() {
    }

    public static Object lookup(char first, int length, int offset) {
        throw new UnsupportedOperationException("Hidden class names are not resolved in this build");
    }
}
