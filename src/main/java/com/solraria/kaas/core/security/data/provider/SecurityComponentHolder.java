package com.solraria.kaas.core.security.data.provider;

import android.content.Context;

import com.solraria.kaas.core.security.di.graph.component.DefaultSecurityComponentFactory;
import com.solraria.kaas.core.security.di.graph.component.SecurityComponent;

/**
 * Keeps one security component in a static field, shared by every caller in the process.
 */
public final class SecurityComponentHolder {
    /**
     * Null until init is called; getComponent returns whatever the last init produced.
     */
    private static SecurityComponent component;

    static {
        // Created once at class load; the instance is not kept.
        new DefaultSecurityComponentFactory();
    }

    public static SecurityComponent getComponent() {
        return component;
    }

    /**
     * keyguardValidity is passed to the factory unchanged. Callers that already hold the old
     * component keep it after a new init.
     */
    public static void init(Context context, int keyguardValidity) {
        // Each call replaces the previous component with a new one from the factory.
        component = new DefaultSecurityComponentFactory().create(context, keyguardValidity);
    }
}
