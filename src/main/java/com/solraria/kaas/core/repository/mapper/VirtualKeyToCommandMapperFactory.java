package com.solraria.kaas.core.repository.mapper;

import dagger.internal.Factory;

/**
 * Dagger Factory for {@link VirtualKeyToCommandMapper}.
 */
public final class VirtualKeyToCommandMapperFactory implements Factory<VirtualKeyToCommandMapper> {
  /**
   * Same shared factory instance on every call; get builds a fresh mapper each time even though
   * the class is annotated Singleton.
   */
  public static VirtualKeyToCommandMapperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  @Override public VirtualKeyToCommandMapper get() {
    return new VirtualKeyToCommandMapper();
  }

  /**
   * Holder idiom makes creation lazy and thread-safe through class initialisation.
   */
  static final class InstanceHolder {
    private static final VirtualKeyToCommandMapperFactory INSTANCE =
        new VirtualKeyToCommandMapperFactory();

    private InstanceHolder() {
    }
  }
}
