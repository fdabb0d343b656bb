package com.solraria.kaas.core.security.data.provider;

import android.content.Context;

import com.solraria.kaas.core.security.data.provider.impl.SecurityCore;
import com.solraria.kaas.core.security.data.provider.impl.SecurityCoreFactory;

public final class SecurityCoreHolder {
    /**
     * Null until init is called; getCore returns whatever the last init produced.
     */
    private static SecurityCore core;

    static {
        // Created once at class load; the instance is not kept.
        new SecurityCoreFactory();
    }

    public static SecurityCore getCore() {
        return core;
    }

    public static void init(Context context, int mode) {
        // Each call replaces the previous core with a new one from the factory.
        core = new SecurityCoreFactory().create(context, mode);
    }
}
