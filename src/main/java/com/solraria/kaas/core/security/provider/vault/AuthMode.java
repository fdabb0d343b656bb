package com.solraria.kaas.core.security.provider.vault;

/**
 * Each mode maps to a fixed Android keystore alias; renaming an alias orphans keys that were
 * already generated.
 */
public enum AuthMode {

    /**
     * The keys can be used without user authentication.
     */
    NO_AUTHENTICATION("tee-protected"),

    /**
     * The keys require encryption, so a secure phone screen lock must be enabled.
     */
    OS_AUTHENTICATION("tee-user-protected");

    private String alias;

    AuthMode(String alias) {
        this.alias = alias;
    }

    public final String alias() {
        return this.alias;
    }

    /**
     * Identity comparison; enum constants are singletons, so == is enough.
     */
    public static boolean same(AuthMode authMode, AuthMode nextMode) {
        return authMode == nextMode;
    }
}
