/*
 * Stateless factory shared as one instance that the holder class creates lazily, while each get
 * still builds a new VirtualKeyEntityDataMapper.
 */
package com.solraria.kaas.core.repository.mapper;

import dagger.internal.Factory;

/**
 * Dagger Factory for {@link VirtualKeyEntityDataMapper}.
 */
public final class VirtualKeyEntityDataMapperFactory implements Factory<VirtualKeyEntityDataMapper> {
  public static VirtualKeyEntityDataMapperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  @Override public VirtualKeyEntityDataMapper get() {
    return new VirtualKeyEntityDataMapper();
  }

  /**
   * The JVM initializes INSTANCE only when create first touches this class, and class
   * initialization is thread-safe.
   */
  static final class InstanceHolder {
    private static final VirtualKeyEntityDataMapperFactory INSTANCE =
        new VirtualKeyEntityDataMapperFactory();

    private InstanceHolder() {
    }
  }
}
