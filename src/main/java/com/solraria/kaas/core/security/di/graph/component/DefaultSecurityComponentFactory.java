/*
 * Builds a new component on each create call from a fresh SecurityModule holding the given context
 * and keyguard validity, so components from separate calls share no instances.
 */
package com.solraria.kaas.core.security.di.graph.component;

import android.content.Context;

import com.solraria.kaas.core.security.di.graph.module.SecurityModule;

public final class DefaultSecurityComponentFactory implements SecurityComponentFactory {
  @Override
  public final SecurityComponent create(
      final Context context,
      final int keyguardValidity) {
    return new DaggerSecurityComponent.Builder((byte) 0)
        .securityModule(new SecurityModule(context, keyguardValidity))
        .build();
  }
}
