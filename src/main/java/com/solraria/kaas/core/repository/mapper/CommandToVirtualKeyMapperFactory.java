package com.solraria.kaas.core.repository.mapper;

import dagger.internal.Factory;

/**
 * Dagger Factory for {@link CommandToVirtualKeyMapper}.
 */
public final class CommandToVirtualKeyMapperFactory implements Factory<CommandToVirtualKeyMapper> {
  public static CommandToVirtualKeyMapperFactory create() {
    return InstanceHolder.INSTANCE;
  }

  @Override public CommandToVirtualKeyMapper get() {
    return new CommandToVirtualKeyMapper();
  }

  static final class InstanceHolder {
    private static final CommandToVirtualKeyMapperFactory INSTANCE =
        new CommandToVirtualKeyMapperFactory();

    private InstanceHolder() {
    }
  }
}
