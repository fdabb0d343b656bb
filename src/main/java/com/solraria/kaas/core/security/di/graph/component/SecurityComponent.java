/*
 * Declares the singleton-scoped component whose only entry point fills an EcuSecurityController's
 * injected members from SecurityModule bindings.
 */
package com.solraria.kaas.core.security.di.graph.component;

import com.solraria.kaas.core.security.di.graph.module.SecurityModule;
import com.solraria.kaas.core.security.provider.EcuSecurityController;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = SecurityModule.class)
public interface SecurityComponent {
  void inject(EcuSecurityController service);
}
