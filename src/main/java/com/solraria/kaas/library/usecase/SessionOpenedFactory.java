package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionOpenedFactory implements Factory<SessionOpened> {
  private Provider<com.solraria.kaas.library.executor.ThreadExecutor> threadExecutorProvider;

  private Provider<com.solraria.kaas.library.executor.PostExecutionThread> postExecutionThreadProvider;

  private Provider<com.solraria.kaas.library.storage.SessionState> sessionStateProvider;

  private Provider<KaasBleClient> bleClientProvider;

  private Provider<com.solraria.kaas.library.internal.SessionContext> sessionContextProvider;

  private Provider<com.solraria.kaas.library.internal.security.KeyStorage> firstKeyStorageProvider;

  private Provider<com.solraria.kaas.library.internal.security.KeyStorage> secondKeyStorageProvider;

  public static SessionOpened newInstance(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor, com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread, com.solraria.kaas.library.storage.SessionState sessionState, KaasBleClient bleClient, com.solraria.kaas.library.internal.SessionContext sessionContext, com.solraria.kaas.library.internal.security.KeyStorage firstKeyStorage, com.solraria.kaas.library.internal.security.KeyStorage secondKeyStorage) {
    return new SessionOpened(threadExecutor, postExecutionThread, sessionState, bleClient, sessionContext, firstKeyStorage, secondKeyStorage);
  }

  @Override
  public final SessionOpened get() {
    return new SessionOpened(threadExecutorProvider.get(), postExecutionThreadProvider.get(), sessionStateProvider.get(), bleClientProvider.get(), sessionContextProvider.get(), firstKeyStorageProvider.get(), secondKeyStorageProvider.get());
  }
}
