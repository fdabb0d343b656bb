package com.solraria.kaas.core.repository.internal.di.component;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RepositoryFactory_MembersInjector;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl_Factory;
import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl;
import com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl_Factory;
import com.solraria.kaas.core.repository.cache.VirtualKeyCache;
import com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl;
import com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl_Factory;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository_Factory;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository_Factory;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository_Factory;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository_Factory;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository_Factory;
import com.solraria.kaas.core.repository.data.source.ClientDeviceDataStore;
import com.solraria.kaas.core.repository.data.source.ClientDeviceDataStore_Factory;
import com.solraria.kaas.core.repository.data.source.EcuCommandDataStore;
import com.solraria.kaas.core.repository.data.source.EcuCommandDataStore_Factory;
import com.solraria.kaas.core.repository.data.source.EcuMessageDataStore;
import com.solraria.kaas.core.repository.data.source.EcuMessageDataStore_Factory;
import com.solraria.kaas.core.repository.data.source.RtcSyncDataStore;
import com.solraria.kaas.core.repository.data.source.RtcSyncDataStore_Factory;
import com.solraria.kaas.core.repository.data.source.VirtualKeyDataStore;
import com.solraria.kaas.core.repository.data.source.VirtualKeyDataStore_Factory;
import com.solraria.kaas.core.repository.entity.mapper.ErrorEntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.ErrorEntityMapper_Factory;
import com.solraria.kaas.core.repository.entity.mapper.SharedVirtualKeyEntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.SharedVirtualKeyEntityMapper_Factory;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyEntityMapper_Factory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule_ProvideAttemptsFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule_ProvideCertificatePinnerFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule_ProvideEcuCommandCacheFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule_ProvideEcuCommandRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule_ProvideEcuMessageCacheFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule_ProvideEcuMessageRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule_ProvideHttpLogLevelFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule_ProvideRepositoryDatabaseFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule_ProvideRestApiFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule_ProvideRetryExceptionsFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule_ProvideRtcSyncRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule_ProvideTimeoutFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule_ProvideVirtualKeyCacheFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule_ProvideVirtualKeyRepositoryFactory;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper_Factory;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.RestClient;
import com.solraria.kaas.core.repository.net.RestClient_Factory;
import com.solraria.kaas.core.repository.net.interceptor.ErrorResponseInterceptor;
import com.solraria.kaas.core.repository.net.interceptor.ErrorResponseInterceptor_Factory;
import com.solraria.kaas.core.repository.net.interceptor.ErrorResponseParser;
import com.solraria.kaas.core.repository.net.interceptor.ErrorResponseParser_Factory;
import com.solraria.kaas.core.repository.net.interceptor.RequestHeaderInterceptor;
import com.solraria.kaas.core.repository.net.interceptor.RequestHeaderInterceptor_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

/**
 * Holds one memoized provider per dependency. Providers wrapped in DoubleCheck build their object
 * on the first get() and return that same instance afterwards, thread-safely. Nothing is created
 * until inject or a get() runs.
 */
public final class DaggerEcuCommandComponent implements EcuCommandComponent {
  private Provider<HttpLogLevel> logLevelProvider;

  private Provider<CertificatePinner> certificatePinnerProvider;

  /**
   * These four field providers need no module values, so they are set by field initializers. Those
   * run before the constructor body, which is why the constructor can pass them on at once.
   */
  private Provider<RequestHeaderInterceptor> sharedDeviceIdServiceProvider =
      DoubleCheck.provider(RequestHeaderInterceptor_Factory.create());

  private Provider<ErrorResponseParser> netEcuCommandServiceProvider =
      DoubleCheck.provider(ErrorResponseParser_Factory.create());

  private Provider<ErrorEntityMapper> ecuCommandEntityProvider =
      DoubleCheck.provider(ErrorEntityMapper_Factory.create());

  /**
   * Takes the parser and ErrorEntityMapper providers declared above. Moving this field above them
   * would pass null providers, because field initializers run in declaration order.
   */
  private Provider<ErrorResponseInterceptor> sharedDeviceIdApiProvider =
      DoubleCheck.provider(ErrorResponseInterceptor_Factory.create(netEcuCommandServiceProvider, ecuCommandEntityProvider));

  /**
   * Module-backed providers below are not memoized. Each get() asks RepositoryModule again, so
   * they simply hand back the values given at construction.
   */
  private Provider<Long> timeoutProvider;

  private Provider<Integer> attemptsProvider;

  private Provider<List<Throwable>> throwablesProvider;

  private Provider<RestClient> netClientProvider;

  private Provider<RestApi> restApiProvider;

  private Provider<ClientDeviceDataStore> remoteDataSourceProvider;

  private Provider<ClientDeviceDataRepository> clientDeviceDataRepositoryProvider;

  private Provider<RepositoryDatabase> repositoryDatabaseProvider;

  private Provider<EcuCommandCacheImpl> cacheSourceProvider;

  private Provider<EcuCommandCache> localCacheProvider;

  private Provider<EcuCommandPrivateDataMapper> ecuCommandMapperProvider;

  private Provider<EcuCommandDataStore> encodedMessageProvider;

  private Provider<EcuCommandDataRepository> ecuCommandDataRepositoryProvider;

  private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;

  private Provider<EcuMessageCacheImpl> ecuCommandCacheProvider;

  private Provider<EcuMessageCache> sharedDeviceIdCacheProvider;

  private Provider<EcuMessageDataStore> bluetoothNameProvider;

  private Provider<EcuMessageDataRepository> ecuMessageDataRepositoryProvider;

  private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;

  private Provider<RtcSyncDataStore> virtualKeyVersionProvider;

  private Provider<RtcSyncDataRepository> rtcSyncDataRepositoryProvider;

  private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;

  private Provider<VirtualKeyCacheImpl> ecuMessagePrivateProvider;

  private Provider<VirtualKeyCache> serialNumberCacheProvider;

  private Provider<VirtualKeyDataStore> ecuMessageVersionProvider;

  private Provider<VirtualKeyEntityMapper> entitySharedDeviceIdProvider;

  private Provider<SharedVirtualKeyEntityMapper> entityIdProvider;

  private Provider<VirtualKeyDataRepository> virtualKeyDataRepositoryProvider;

  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

  // Package-visible entry point to the private constructor; the byte is ignored.
  DaggerEcuCommandComponent(RepositoryModule repositoryModule, byte accessTag) {
    this(repositoryModule);
  }

  /**
   * Assignment order matters: each provider must be set before it is passed to a dependent
   * factory, or that factory captures null. Reordering these lines breaks the chain.
   */
  private DaggerEcuCommandComponent(RepositoryModule repositoryModule) {
    // Settings are wired first because the REST client depends on all of them.
    this.timeoutProvider = RepositoryModule_ProvideTimeoutFactory.create(repositoryModule);
    this.attemptsProvider = RepositoryModule_ProvideAttemptsFactory.create(repositoryModule);
    this.throwablesProvider = RepositoryModule_ProvideRetryExceptionsFactory.create(repositoryModule);
    this.logLevelProvider = RepositoryModule_ProvideHttpLogLevelFactory.create(repositoryModule);
    this.certificatePinnerProvider = RepositoryModule_ProvideCertificatePinnerFactory.create(repositoryModule);
    // One RestClient per component is built from the interceptors, timeout, retry settings, log
    // level and certificate pinner.
    this.netClientProvider =
        DoubleCheck.provider(RestClient_Factory.create(sharedDeviceIdServiceProvider, netEcuCommandServiceProvider, sharedDeviceIdApiProvider, timeoutProvider, attemptsProvider, throwablesProvider, logLevelProvider, certificatePinnerProvider));
    // The single RestApi is shared by every data store below and also injected directly into
    // RepositoryFactory.
    this.restApiProvider =
        DoubleCheck.provider(RepositoryModule_ProvideRestApiFactory.create(repositoryModule, netClientProvider));
    this.remoteDataSourceProvider =
        DoubleCheck.provider(ClientDeviceDataStore_Factory.create(restApiProvider));
    this.clientDeviceDataRepositoryProvider =
        DoubleCheck.provider(ClientDeviceDataRepository_Factory.create(remoteDataSourceProvider));
    // One database instance backs the command, message and virtual key caches, so all three see
    // the same store.
    this.repositoryDatabaseProvider =
        DoubleCheck.provider(RepositoryModule_ProvideRepositoryDatabaseFactory.create(repositoryModule));
    this.cacheSourceProvider =
        DoubleCheck.provider(EcuCommandCacheImpl_Factory.create(repositoryDatabaseProvider));
    // The module turns the concrete cache into the EcuCommandCache interface. The same wrapping
    // pattern repeats for the other caches and repositories.
    this.localCacheProvider =
        DoubleCheck.provider(RepositoryModule_ProvideEcuCommandCacheFactory.create(repositoryModule, cacheSourceProvider));
    this.ecuCommandMapperProvider =
        DoubleCheck.provider(EcuCommandPrivateDataMapper_Factory.create());
    this.encodedMessageProvider =
        DoubleCheck.provider(EcuCommandDataStore_Factory.create(restApiProvider, localCacheProvider, ecuCommandMapperProvider));
    this.ecuCommandDataRepositoryProvider =
        DoubleCheck.provider(EcuCommandDataRepository_Factory.create(encodedMessageProvider));
    this.ecuCommandRepositoryProvider =
        DoubleCheck.provider(RepositoryModule_ProvideEcuCommandRepositoryFactory.create(repositoryModule, ecuCommandDataRepositoryProvider));
    this.ecuCommandCacheProvider =
        DoubleCheck.provider(EcuMessageCacheImpl_Factory.create(repositoryDatabaseProvider));
    this.sharedDeviceIdCacheProvider =
        DoubleCheck.provider(RepositoryModule_ProvideEcuMessageCacheFactory.create(repositoryModule, ecuCommandCacheProvider));
    this.bluetoothNameProvider =
        DoubleCheck.provider(EcuMessageDataStore_Factory.create(sharedDeviceIdCacheProvider, restApiProvider));
    // This reuses the same ErrorEntityMapper instance held by the error response interceptor.
    this.ecuMessageDataRepositoryProvider =
        DoubleCheck.provider(EcuMessageDataRepository_Factory.create(bluetoothNameProvider, ecuCommandEntityProvider));
    this.ecuMessageRepositoryProvider =
        DoubleCheck.provider(RepositoryModule_ProvideEcuMessageRepositoryFactory.create(repositoryModule, ecuMessageDataRepositoryProvider));
    this.virtualKeyVersionProvider =
        DoubleCheck.provider(RtcSyncDataStore_Factory.create(restApiProvider));
    this.rtcSyncDataRepositoryProvider =
        DoubleCheck.provider(RtcSyncDataRepository_Factory.create(virtualKeyVersionProvider));
    this.rtcSyncRepositoryProvider =
        DoubleCheck.provider(RepositoryModule_ProvideRtcSyncRepositoryFactory.create(repositoryModule, rtcSyncDataRepositoryProvider));
    this.ecuMessagePrivateProvider =
        DoubleCheck.provider(VirtualKeyCacheImpl_Factory.create(repositoryDatabaseProvider));
    this.serialNumberCacheProvider =
        DoubleCheck.provider(RepositoryModule_ProvideVirtualKeyCacheFactory.create(repositoryModule, ecuMessagePrivateProvider));
    this.ecuMessageVersionProvider =
        DoubleCheck.provider(VirtualKeyDataStore_Factory.create(serialNumberCacheProvider, restApiProvider));
    this.entitySharedDeviceIdProvider =
        DoubleCheck.provider(VirtualKeyEntityMapper_Factory.create());
    this.entityIdProvider = DoubleCheck.provider(SharedVirtualKeyEntityMapper_Factory.create());
    this.virtualKeyDataRepositoryProvider =
        DoubleCheck.provider(VirtualKeyDataRepository_Factory.create(ecuMessageVersionProvider, entitySharedDeviceIdProvider, entityIdProvider));
    this.virtualKeyRepositoryProvider =
        DoubleCheck.provider(RepositoryModule_ProvideVirtualKeyRepositoryFactory.create(repositoryModule, virtualKeyDataRepositoryProvider));
  }

  /**
   * The first call builds the whole graph, including the database and REST client. Later calls, or
   * calls on other RepositoryFactory objects, receive the very same instances.
   */
  @Override
  public void inject(RepositoryFactory repositoryFactory) {
    // These member-injection calls only assign fields, so their order does not change which
    // objects are produced.
    RepositoryFactory_MembersInjector.injectClientDeviceRepository(repositoryFactory, clientDeviceDataRepositoryProvider.get());
    RepositoryFactory_MembersInjector.injectEcuCommandRepository(repositoryFactory, ecuCommandRepositoryProvider.get());
    RepositoryFactory_MembersInjector.injectEcuMessageRepository(repositoryFactory, ecuMessageRepositoryProvider.get());
    RepositoryFactory_MembersInjector.injectRtcSyncRepository(repositoryFactory, rtcSyncRepositoryProvider.get());
    RepositoryFactory_MembersInjector.injectVirtualKeyRepository(repositoryFactory, virtualKeyRepositoryProvider.get());
    // Only restApiProvider is needed here, but it was already built when the repositories above
    // were resolved, so this reuses that instance.
    RepositoryFactory_MembersInjector.injectRestApi(repositoryFactory, restApiProvider.get());
  }

  /**
   * A module is required; build() refuses to proceed without one.
   */
  public static final class Builder {
    private RepositoryModule repositoryModule;

    // Package-visible entry point to the private constructor; the byte is ignored.
    Builder(byte accessTag) {
      this();
    }

    private Builder() {
    }

    public Builder module(RepositoryModule repositoryModule) {
      // Throws NullPointerException at once on a null module, rather than failing later in
      // build().
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    public EcuCommandComponent build() {
      // Throws IllegalStateException if module() was never called.
      Preconditions.checkBuilderRequirement(repositoryModule, RepositoryModule.class);
      return new DaggerEcuCommandComponent(repositoryModule, (byte) 0);
    }
  }
}
