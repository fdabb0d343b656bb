/*
 * Dagger factory whose create method returns one shared factory object from a lazily loaded holder
 * class, while each get call builds a new EcuMessageMapper through its injection constructor.
 */
package com.solraria.kaas.core.repository.mapper;

import dagger.internal.Factory;

/**
 * Dagger Factory for {@link EcuMessageMapper}.
 */
public final class EcuMessageMapperFactory implements Factory<EcuMessageMapper> {
  public static EcuMessageMapperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  @Override public EcuMessageMapper get() {
    return new EcuMessageMapper();
  }

  static final class InstanceHolder {
    private static final EcuMessageMapperFactory INSTANCE =
        new EcuMessageMapperFactory();

    private InstanceHolder() {
    }
  }
}
