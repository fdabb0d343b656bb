package com.solraria.kaas.core.security.di.graph.component;

import android.content.Context;

/**
 * Creates a component bound to one context and keyguard validity, in seconds.
 */
public interface SecurityComponentFactory {
  SecurityComponent create(Context context, int keyguardValidity);
}
