/*
 * Supplies EcuCommandPrivateDataMapper instances: get() builds a new mapper on every call, while
 * create() returns one shared factory.
 */
package com.solraria.kaas.core.repository.mapper;

import dagger.internal.Factory;

public final class EcuCommandPrivateDataMapper_Factory implements Factory<EcuCommandPrivateDataMapper> {
  @Override
  public EcuCommandPrivateDataMapper get() {
    return new EcuCommandPrivateDataMapper();
  }

  public static EcuCommandPrivateDataMapper_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * The holder class is initialized on the first create() call, so the factory is built lazily and
   * only once.
   */
  private static final class InstanceHolder {
    private static final EcuCommandPrivateDataMapper_Factory INSTANCE = new EcuCommandPrivateDataMapper_Factory();
  }
}
