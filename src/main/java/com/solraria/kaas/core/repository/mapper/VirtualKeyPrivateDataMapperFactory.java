/*
 * Dagger factory for VirtualKeyPrivateDataMapper. create returns one shared factory, built the
 * first time InstanceHolder is touched, and get constructs a new mapper on every call with no
 * scoping of its own.
 */
package com.solraria.kaas.core.repository.mapper;

import dagger.internal.Factory;

/**
 * Dagger Factory for {@link VirtualKeyPrivateDataMapper}.
 */
public final class VirtualKeyPrivateDataMapperFactory implements Factory<VirtualKeyPrivateDataMapper> {
  public static VirtualKeyPrivateDataMapperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  @Override public VirtualKeyPrivateDataMapper get() {
    return new VirtualKeyPrivateDataMapper();
  }

  static final class InstanceHolder {
    private static final VirtualKeyPrivateDataMapperFactory INSTANCE =
        new VirtualKeyPrivateDataMapperFactory();

    private InstanceHolder() {
    }
  }
}
