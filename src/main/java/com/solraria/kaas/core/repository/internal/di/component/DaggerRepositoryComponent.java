/*
 * Builds the repository layer from one RepositoryModule. The constructor links factories into a
 * chain of providers, and inject() pulls the top-level repositories and the REST API out of that
 * chain into a RepositoryFactory. Most providers are wrapped in DoubleCheck, which creates its
 * object on the first get() and returns that same object afterwards. Within one component this
 * gives one RestApi behind all five data sources and one database behind the three caches. Builder
 * requires a module before it constructs the component.
 */
package com.solraria.kaas.core.repository.internal.di.component;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RepositoryFactoryMembersInjector;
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
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.source.ClientDeviceUpdaterProvider;
import com.solraria.kaas.core.repository.data.source.ClientDeviceUpdaterProvider_Factory;
import com.solraria.kaas.core.repository.data.source.EcuCommandSenderProvider;
import com.solraria.kaas.core.repository.data.source.EcuCommandSenderProvider_Factory;
import com.solraria.kaas.core.repository.data.source.EcuMessageDataHolder;
import com.solraria.kaas.core.repository.data.source.EcuMessageDataHolder_Factory;
import com.solraria.kaas.core.repository.data.source.RtcSyncSourceProvider;
import com.solraria.kaas.core.repository.data.source.RtcSyncSourceProvider_Factory;
import com.solraria.kaas.core.repository.data.source.VirtualKeyDataSource;
import com.solraria.kaas.core.repository.data.source.VirtualKeyDataSource_Factory;
import com.solraria.kaas.core.repository.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.mapper.EcuMessageMapperFactory;
import com.solraria.kaas.core.repository.mapper.VirtualKeyPrivateDataMapper;
import com.solraria.kaas.core.repository.mapper.VirtualKeyPrivateDataMapperFactory;
import com.solraria.kaas.core.repository.mapper.VirtualKeyEntityDataMapper;
import com.solraria.kaas.core.repository.mapper.VirtualKeyEntityDataMapperFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule;
import com.solraria.kaas.core.repository.internal.di.module.RetryNumberFactory;
import com.solraria.kaas.core.repository.internal.di.module.CertificatePinnerFactory;
import com.solraria.kaas.core.repository.internal.di.module.EcuCommandCacheFactory;
import com.solraria.kaas.core.repository.internal.di.module.EcuCommandRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.EcuMessageCacheFactory;
import com.solraria.kaas.core.repository.internal.di.module.EcuMessageRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.LogLevelFactory;
import com.solraria.kaas.core.repository.internal.di.module.DatabaseFactory;
import com.solraria.kaas.core.repository.internal.di.module.RestApiFactory;
import com.solraria.kaas.core.repository.internal.di.module.ErrorsFactory;
import com.solraria.kaas.core.repository.internal.di.module.RtcSyncRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.TimeoutCallFactory;
import com.solraria.kaas.core.repository.internal.di.module.VirtualKeyCacheFactory;
import com.solraria.kaas.core.repository.internal.di.module.VirtualKeyRepositoryFactory;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper_Factory;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.RestApiClient;
import com.solraria.kaas.core.repository.net.RestApiClient_Factory;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper_Factory;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageJsonMapper;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageJsonMapper_Factory;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyJsonMapper;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyJsonMapper_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class DaggerRepositoryComponent implements RepositoryComponent {
  /**
   * The log level, pinner, timeout, attempts and retry-error providers are not wrapped in
   * DoubleCheck. Whether each get() re-reads the module therefore depends on the module's
   * factories, not on this class.
   */
  private Provider<HttpLogLevel> logLevelProvider;

  private Provider<CertificatePinner> certificatePinnerProvider;

  /**
   * The three mapper providers are set by field initializers, which run before the constructor
   * body. They are therefore already non-null when the constructor passes them to the REST client
   * factory.
   */
  private Provider<VirtualKeyJsonMapper> virtualKeyJsonMapperProvider =
      DoubleCheck.provider(VirtualKeyJsonMapper_Factory.create());

  private Provider<EcuMessageJsonMapper> ecuMessageJsonMapperProvider =
      DoubleCheck.provider(EcuMessageJsonMapper_Factory.create());

  private Provider<EcuMessageMapper> ecuMessageMapperProvider =
      DoubleCheck.provider(EcuMessageMapperFactory.create());

  /**
   * Takes the two ECU message mapper providers declared above. Moving this field above them
   * would pass null providers, because field initializers run in declaration order.
   */
  private Provider<com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper> rtcSyncMapperProvider =
      DoubleCheck.provider(RtcSyncMapper_Factory.create(ecuMessageJsonMapperProvider, ecuMessageMapperProvider));

  private Provider<Long> timeoutProvider;

  private Provider<Integer> attemptsProvider;

  /**
   * Callers hand the retry errors to the module as an array, but the REST client factory receives
   * them through this provider as a List.
   */
  private Provider<List<Throwable>> throwablesProvider;

  private Provider<RestApiClient> restApiClientProvider;

  /**
   * The client-device updater, ECU command sender, ECU message holder, RTC sync source and
   * virtual-key source all take this provider, and inject() also hands it out. Through
   * DoubleCheck, all of them see one RestApi object per component.
   */
  private Provider<RestApi> restApiProvider;

  private Provider<ClientDeviceUpdaterProvider> clientDeviceUpdaterProvider;

  private Provider<ClientDeviceDataRepository> clientDeviceDataRepositoryProvider;

  /**
   * One provider backs the ECU command, ECU message and virtual-key cache implementations, so all
   * three caches work on the same database object.
   */
  private Provider<RepositoryDatabase> repositoryDatabaseProvider;

  private Provider<EcuCommandCacheImpl> ecuCommandCacheImplProvider;

  /**
   * The concrete cache from the Impl provider goes through the module's cache factory. That
   * factory's result, not the Impl itself, is what the command sender receives. Messages and
   * virtual keys follow the same pattern.
   */
  private Provider<EcuCommandCache> ecuCommandCacheProvider;

  private Provider<EcuCommandPrivateDataMapper> ecuCommandPrivateDataMapperProvider;

  private Provider<EcuCommandSenderProvider> ecuCommandSenderProvider;

  private Provider<EcuCommandDataRepository> ecuCommandDataRepositoryProvider;

  /**
   * The module's factory wraps the data repository into the EcuCommandRepository that inject()
   * hands out. The message, RTC sync and virtual-key repositories are built in the same two steps.
   */
  private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;

  private Provider<EcuMessageCacheImpl> ecuMessageCacheImplProvider;

  private Provider<EcuMessageCache> ecuMessageCacheProvider;

  private Provider<EcuMessageDataHolder> ecuMessageDataHolderProvider;

  private Provider<EcuMessageDataRepository> ecuMessageDataRepositoryProvider;

  private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;

  private Provider<RtcSyncSourceProvider> rtcSyncSourceProvider;

  private Provider<RtcSyncDataRepository> rtcSyncDataRepositoryProvider;

  private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;

  private Provider<VirtualKeyCacheImpl> virtualKeyCacheImplProvider;

  private Provider<VirtualKeyCache> virtualKeyCacheProvider;

  private Provider<VirtualKeyDataSource> virtualKeyDataSourceProvider;

  private Provider<VirtualKeyEntityDataMapper> virtualKeyEntityDataMapperProvider;

  private Provider<VirtualKeyPrivateDataMapper> virtualKeyPrivateDataMapperProvider;

  private Provider<VirtualKeyDataRepository> virtualKeyDataRepositoryProvider;

  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

  // Package-visible entry point to the private constructor; the byte is ignored.
  DaggerRepositoryComponent(RepositoryModule repositoryModule, byte accessTag) {
    // Because this constructor begins with this(...), the field initializers run only once, inside
    // the private constructor, before its body.
    this(repositoryModule);
  }

  /**
   * Providers are assigned in dependency order, since each factory receives provider fields that
   * must already be set. Moving an assignment above the one that sets its inputs would pass null
   * into that factory. The DoubleCheck-wrapped objects are built at the first get(), not here.
   */
  private DaggerRepositoryComponent(RepositoryModule repositoryModule) {
    // Configuration comes first because the REST client factory takes all five of these providers.
    this.timeoutProvider = TimeoutCallFactory.create(repositoryModule);
    this.attemptsProvider = RetryNumberFactory.create(repositoryModule);
    this.throwablesProvider = ErrorsFactory.create(repositoryModule);
    this.logLevelProvider = LogLevelFactory.create(repositoryModule);
    this.certificatePinnerProvider = CertificatePinnerFactory.create(repositoryModule);
    // The client combines the three mapper providers from the field initializers with the five
    // configuration providers. The RTC sync mapper reaches the RTC sync path only through this
    // client, not through the RTC sync source.
    this.restApiClientProvider =
        DoubleCheck.provider(RestApiClient_Factory.create(virtualKeyJsonMapperProvider, ecuMessageJsonMapperProvider, rtcSyncMapperProvider, timeoutProvider, attemptsProvider, throwablesProvider, logLevelProvider, certificatePinnerProvider));
    // The RestApi depends on both the module and the single client, so it must follow the client
    // assignment.
    this.restApiProvider =
        DoubleCheck.provider(RestApiFactory.create(repositoryModule, restApiClientProvider));
    this.clientDeviceUpdaterProvider =
        DoubleCheck.provider(ClientDeviceUpdaterProvider_Factory.create(restApiProvider));
    this.clientDeviceDataRepositoryProvider =
        DoubleCheck.provider(ClientDeviceDataRepositoryFactory.create(clientDeviceUpdaterProvider));
    // The database needs only the module. It must still precede the three cache implementations
    // that take its provider.
    this.repositoryDatabaseProvider =
        DoubleCheck.provider(DatabaseFactory.create(repositoryModule));
    this.ecuCommandCacheImplProvider =
        DoubleCheck.provider(EcuCommandCacheImpl_Factory.create(repositoryDatabaseProvider));
    this.ecuCommandCacheProvider =
        DoubleCheck.provider(EcuCommandCacheFactory.create(repositoryModule, ecuCommandCacheImplProvider));
    // This mapper takes no inputs, so its position matters only relative to the sender that
    // consumes it.
    this.ecuCommandPrivateDataMapperProvider =
        DoubleCheck.provider(EcuCommandPrivateDataMapper_Factory.create());
    // The sender joins the shared RestApi, the module-chosen command cache and the private-data
    // mapper. All three providers must be assigned by this point.
    this.ecuCommandSenderProvider =
        DoubleCheck.provider(EcuCommandSenderProvider_Factory.create(restApiProvider, ecuCommandCacheProvider, ecuCommandPrivateDataMapperProvider));
    this.ecuCommandDataRepositoryProvider =
        DoubleCheck.provider(EcuCommandDataRepositoryFactory.create(ecuCommandSenderProvider));
    this.ecuCommandRepositoryProvider =
        DoubleCheck.provider(EcuCommandRepositoryFactory.create(repositoryModule, ecuCommandDataRepositoryProvider));
    this.ecuMessageCacheImplProvider =
        DoubleCheck.provider(EcuMessageCacheImpl_Factory.create(repositoryDatabaseProvider));
    this.ecuMessageCacheProvider =
        DoubleCheck.provider(EcuMessageCacheFactory.create(repositoryModule, ecuMessageCacheImplProvider));
    // The message holder pairs the module-chosen message cache with the same RestApi the command
    // sender uses.
    this.ecuMessageDataHolderProvider =
        DoubleCheck.provider(EcuMessageDataHolder_Factory.create(ecuMessageCacheProvider, restApiProvider));
    // This reuses the same EcuMessageMapper instance held by the RTC sync mapper.
    this.ecuMessageDataRepositoryProvider =
        DoubleCheck.provider(EcuMessageDataRepositoryFactory.create(ecuMessageDataHolderProvider, ecuMessageMapperProvider));
    this.ecuMessageRepositoryProvider =
        DoubleCheck.provider(EcuMessageRepositoryFactory.create(repositoryModule, ecuMessageDataRepositoryProvider));
    // The RTC sync source takes only the RestApi. It gets no cache and no mapper of its own.
    this.rtcSyncSourceProvider =
        DoubleCheck.provider(RtcSyncSourceProvider_Factory.create(restApiProvider));
    this.rtcSyncDataRepositoryProvider =
        DoubleCheck.provider(RtcSyncDataRepositoryFactory.create(rtcSyncSourceProvider));
    this.rtcSyncRepositoryProvider =
        DoubleCheck.provider(RtcSyncRepositoryFactory.create(repositoryModule, rtcSyncDataRepositoryProvider));
    this.virtualKeyCacheImplProvider =
        DoubleCheck.provider(VirtualKeyCacheImpl_Factory.create(repositoryDatabaseProvider));
    this.virtualKeyCacheProvider =
        DoubleCheck.provider(VirtualKeyCacheFactory.create(repositoryModule, virtualKeyCacheImplProvider));
    this.virtualKeyDataSourceProvider =
        DoubleCheck.provider(VirtualKeyDataSource_Factory.create(virtualKeyCacheProvider, restApiProvider));
    this.virtualKeyEntityDataMapperProvider =
        DoubleCheck.provider(VirtualKeyEntityDataMapperFactory.create());
    // Both virtual-key mappers have no inputs. The data repository combines them with the data
    // source, which joins the virtual-key cache and the RestApi.
    this.virtualKeyPrivateDataMapperProvider = DoubleCheck.provider(VirtualKeyPrivateDataMapperFactory.create());
    this.virtualKeyDataRepositoryProvider =
        DoubleCheck.provider(VirtualKeyDataRepositoryFactory.create(virtualKeyDataSourceProvider, virtualKeyEntityDataMapperProvider, virtualKeyPrivateDataMapperProvider));
    // This is the last assignment because it depends on the full virtual-key chain above it.
    this.virtualKeyRepositoryProvider =
        DoubleCheck.provider(VirtualKeyRepositoryFactory.create(repositoryModule, virtualKeyDataRepositoryProvider));
  }

  /**
   * Each get() builds its object and that object's dependencies on first use, then returns the
   * cached object. Injecting several RepositoryFactory objects from one component therefore gives
   * them the same repositories. The first call builds the REST client, and the next ones add the
   * database and caches.
   */
  @Override
  public void inject(RepositoryFactory repositoryFactory) {
    RepositoryFactoryMembersInjector.setClientDeviceRepository(repositoryFactory, clientDeviceDataRepositoryProvider.get());
    RepositoryFactoryMembersInjector.setEcuCommandRepository(repositoryFactory, ecuCommandRepositoryProvider.get());
    RepositoryFactoryMembersInjector.setEcuMessageRepository(repositoryFactory, ecuMessageRepositoryProvider.get());
    RepositoryFactoryMembersInjector.setRtcSyncRepository(repositoryFactory, rtcSyncRepositoryProvider.get());
    RepositoryFactoryMembersInjector.setVirtualKeyRepository(repositoryFactory, virtualKeyRepositoryProvider.get());
    // The RestApi set last is the same object held by the sources behind the repositories injected
    // above.
    RepositoryFactoryMembersInjector.setRestApi(repositoryFactory, restApiProvider.get());
  }

  public static final class Builder {
    private RepositoryModule repositoryModule;

    // Package-visible entry point to the private constructor; the byte is ignored.
    Builder(byte accessTag) {
      this();
    }

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException for a null module. Calling this again
     * replaces the earlier module.
     */
    public Builder module(RepositoryModule repositoryModule) {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException if module() was never called. Each
     * build() creates a new component with its own providers, so cached objects are not shared
     * across builds.
     */
    public RepositoryComponent build() {
      Preconditions.checkBuilderRequirement(repositoryModule, RepositoryModule.class);
      return new DaggerRepositoryComponent(repositoryModule, (byte) 0);
    }
  }
}
