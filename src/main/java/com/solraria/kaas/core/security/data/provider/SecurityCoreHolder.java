package com.solraria.kaas.core.security.data.provider;

import android.content.Context;

import com.solraria.kaas.core.security.di.graph.component.DefaultSecurityComponentFactory;
import com.solraria.kaas.core.security.di.graph.component.SecurityComponent;

public final class SecurityCoreHolder {
    /**
     * Null until init is called; getCore returns whatever the last init produced.
     */
    private static SecurityComponent core;

    static {
        // Created once at class load; the instance is not kept.
        new DefaultSecurityComponentFactory();
    }

    public static SecurityComponent getCore() {
        return core;
    }

    public static void init(Context context, int keyguardValidity) {
        // Each call replaces the previous core with a new one from the factory.
        core = new DefaultSecurityComponentFactory().create(context, keyguardValidity);
    }
}
