package com.solraria.kaas.library.internal.di.component;

import android.content.Context;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.library.KaasMembersInjector;
import com.solraria.kaas.library.UiThread;
import com.solraria.kaas.library.executor.KaasExecutorImpl;
import com.solraria.kaas.library.executor.KaasExecutorImplFactory;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.interactor.CreateSessionRequestTokenUseCase;
import com.solraria.kaas.library.interactor.ObserveBluetoothStateUseCase;
import com.solraria.kaas.library.interactor.ObserveConnectionStateUseCase;
import com.solraria.kaas.library.interactor.ReadVehicleData_Factory;
import com.solraria.kaas.library.interactor.ScanVehicle_Factory;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.internal.di.module.ApplicationModule;
import com.solraria.kaas.library.internal.di.module.ProvideBleClientFactory;
import com.solraria.kaas.library.internal.di.module.ProvideCertificatePinnerFactory;
import com.solraria.kaas.library.internal.di.module.ProvideClientDeviceRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.ProvideContextFactory;
import com.solraria.kaas.library.internal.di.module.ProvideEcuCommandRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.ProvideEcuMessageRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.ProvideMouseVehicleDataControllerFactory;
import com.solraria.kaas.library.internal.di.module.ProvidePushControllerFactory;
import com.solraria.kaas.library.internal.di.module.ProvideRabbitVehicleDataControllerFactory;
import com.solraria.kaas.library.internal.di.module.ProvideRepositoryConfigFactory;
import com.solraria.kaas.library.internal.di.module.ProvideRepositoryFactoryFactory;
import com.solraria.kaas.library.internal.di.module.ProvideRestApiFactory;
import com.solraria.kaas.library.internal.di.module.ProvideRtcSyncRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.ProvideSecurityConfigFactory;
import com.solraria.kaas.library.internal.di.module.ProvideSecurityControllerFactory;
import com.solraria.kaas.library.internal.di.module.ProvideUserAuthenticationEnabledFactory;
import com.solraria.kaas.library.internal.di.module.ProvideVirtualKeyRepositoryFactory;
import com.solraria.kaas.library.internal.ecu.EcuCommandReceiver;
import com.solraria.kaas.library.internal.ecu.EcuMessageSender;
import com.solraria.kaas.library.internal.synthesis.NotImplementedSynthesisServiceFactory;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisServiceFactory;
import com.solraria.kaas.library.internal.timesync.TimeSynchronizer;
import com.solraria.kaas.library.mapper.VirtualKeyMapper;
import com.solraria.kaas.library.mapper.VirtualKeyMapper_Factory;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.preferences.KaasPreferencesFactory;
import com.solraria.kaas.library.preferences.SensitivePreferences;
import com.solraria.kaas.library.preferences.SensitivePreferencesFactory;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.usecase.CloseSession;
import com.solraria.kaas.library.usecase.ConnectVehicleFactory;
import com.solraria.kaas.library.usecase.CreateVirtualKey;
import com.solraria.kaas.library.usecase.DisconnectVehicle;
import com.solraria.kaas.library.usecase.DisconnectVehicle_Factory;
import com.solraria.kaas.library.usecase.DiscoverVehicleData_Factory;
import com.solraria.kaas.library.usecase.GetConnectionState;
import com.solraria.kaas.library.usecase.GetSelectedVirtualKey;
import com.solraria.kaas.library.usecase.GetSessionToken;
import com.solraria.kaas.library.usecase.GetSessionToken_Factory;
import com.solraria.kaas.library.usecase.GetVehicleDataUseCaseFactory;
import com.solraria.kaas.library.usecase.GetVirtualKeys;
import com.solraria.kaas.library.usecase.ObserveVehicleDataUseCase_Factory;
import com.solraria.kaas.library.usecase.OpenSession;
import com.solraria.kaas.library.usecase.RevokeVirtualKey;
import com.solraria.kaas.library.usecase.SelectVirtualKey;
import com.solraria.kaas.library.usecase.SendCommand;
import com.solraria.kaas.library.usecase.UpdateClientDevice;
import com.solraria.kaas.library.usecase.UpdateClientDevice_Factory;
import com.solraria.kaas.library.usecase.UpdateClientDevice_MembersInjector;
import com.solraria.kaas.library.usecase.UpdateVirtualKey;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger component for ApplicationModule. Every binding held in a field is wrapped in DoubleCheck, so
 * each one is built at most once per component instance and then shared. Use cases,
 * SelectedVirtualKeyProvider, TimeSynchronizer and the ECU sender and receiver are never cached;
 * they are created again on every request.
 */
public final class DaggerKaasLibraryComponent
  implements KaasLibraryComponent
{
  private final ApplicationModule module;
  private Provider<Context> contextProvider;
  private Provider<KaasPreferences> kaasPreferencesProvider;
  private Provider<SensitivePreferences> sensitivePreferencesProvider;
  private Provider<KaasExecutorImpl> kaasExecutorImplProvider;
  private Provider<ThreadExecutor> threadExecutorProvider;
  private Provider<UiThread> uiThreadProvider;
  private Provider<PostExecutionThread> postExecutionThreadProvider;
  private Provider<PushController> pushControllerProvider;
  private Provider<SecurityFactory.Config> securityConfigProvider;
  private Provider<SecurityController> securityControllerProvider;
  private Provider<CertificatePinner> certificatePinnerProvider;
  private Provider<RepositoryFactory.Config> repositoryConfigProvider;
  private Provider<RepositoryFactory> repositoryFactoryProvider;
  private Provider<RestApi> restApiProvider;
  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;
  private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;
  private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;
  private Provider<KaasBleClient> bleClientProvider;
  private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;
  private Provider<VirtualKeyMapper> virtualKeyMapperProvider;
  private Provider<SynthesisService> rabbitSynthesisServiceProvider;
  private Provider<SynthesisService> mouseSynthesisServiceProvider;
  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;
  
  /**
   * Package-private entry used only by Builder.build(). The marker byte is ignored and only makes
   * this signature differ from the private constructor.
   */
  DaggerKaasLibraryComponent(ApplicationModule module, byte marker)
  {
    this(module);
  }
  
  /**
   * Providers are assigned in dependency order. Each DoubleCheck wrapper captures the provider
   * fields it needs at the moment it is created, so a provider must be assigned before any line
   * that passes it on. Moving, for example, the repositoryFactoryProvider line below
   * restApiProvider would hand a null provider to the RestApi factory.
   */
  private DaggerKaasLibraryComponent(ApplicationModule module)
  {
    this.module = module;
    // The context is a singleton, so KaasPreferences, SensitivePreferences and TimeSynchronizer all
    // receive the same Context instance.
    contextProvider = DoubleCheck.provider(ProvideContextFactory.create(module));
    kaasPreferencesProvider = DoubleCheck.provider(KaasPreferencesFactory.create(contextProvider));
    sensitivePreferencesProvider = DoubleCheck.provider(SensitivePreferencesFactory.create(contextProvider));
    // KaasExecutorImpl is built without the module and serves as the ThreadExecutor that every use
    // case receives; the module has no method for either executor.
    kaasExecutorImplProvider = DoubleCheck.provider(KaasExecutorImplFactory.create());
    threadExecutorProvider = (Provider) kaasExecutorImplProvider;
    uiThreadProvider = InstanceFactory.create(new UiThread());
    postExecutionThreadProvider = (Provider) uiThreadProvider;
    pushControllerProvider = DoubleCheck.provider(ProvidePushControllerFactory.create(module));
    securityConfigProvider = DoubleCheck.provider(ProvideSecurityConfigFactory.create(module));
    securityControllerProvider = DoubleCheck.provider(ProvideSecurityControllerFactory.create(module, securityConfigProvider));
    certificatePinnerProvider = DoubleCheck.provider(ProvideCertificatePinnerFactory.create(module));
    // The repository config depends on the certificate pinner, and RestApi and all repositories
    // depend on that config through RepositoryFactory. They therefore share one pinner and one
    // factory.
    repositoryConfigProvider = DoubleCheck.provider(ProvideRepositoryConfigFactory.create(module, certificatePinnerProvider));
    repositoryFactoryProvider = DoubleCheck.provider(ProvideRepositoryFactoryFactory.create(module, repositoryConfigProvider));
    restApiProvider = DoubleCheck.provider(ProvideRestApiFactory.create(module, repositoryFactoryProvider));
    virtualKeyRepositoryProvider = DoubleCheck.provider(ProvideVirtualKeyRepositoryFactory.create(module, repositoryFactoryProvider));
    ecuMessageRepositoryProvider = DoubleCheck.provider(ProvideEcuMessageRepositoryFactory.create(module, repositoryFactoryProvider));
    ecuCommandRepositoryProvider = DoubleCheck.provider(ProvideEcuCommandRepositoryFactory.create(module, repositoryFactoryProvider));
    bleClientProvider = DoubleCheck.provider(ProvideBleClientFactory.create(module));
    rtcSyncRepositoryProvider = DoubleCheck.provider(ProvideRtcSyncRepositoryFactory.create(module, repositoryFactoryProvider));
    // A single VirtualKeyMapper instance is shared by the key list, selection, select, create and
    // update use cases.
    virtualKeyMapperProvider = DoubleCheck.provider(VirtualKeyMapper_Factory.create());
    // The rabbit and mouse services share the SynthesisService type and are kept apart only by
    // their provider fields. Swapping these two fields would hand each module type the other's
    // service without any compile error.
    rabbitSynthesisServiceProvider = DoubleCheck.provider(ProvideRabbitVehicleDataControllerFactory.create(module,
        VehicleDataSynthesisServiceFactory.create()));
    mouseSynthesisServiceProvider = DoubleCheck.provider(ProvideMouseVehicleDataControllerFactory.create(module,
        NotImplementedSynthesisServiceFactory.create()));
    clientDeviceRepositoryProvider = DoubleCheck.provider(ProvideClientDeviceRepositoryFactory.create(module,
        repositoryFactoryProvider));
  }
  
  /**
   * Returns a new builder; kaasLibraryModule(...) must be called before build().
   */
  public static Builder builder()
  {
    return new Builder((byte) 0);
  }
  
  /**
   * Returns a new GetSessionToken on every call, built from the shared singletons.
   */
  private GetSessionToken getGetSessionToken()
  {
    return GetSessionToken_Factory.create(threadExecutorProvider.get(),
        postExecutionThreadProvider.get(), pushControllerProvider.get(), securityControllerProvider.get());
  }
  
  /**
   * Returns a new DisconnectVehicle together with a new SelectedVirtualKeyProvider on every call.
   * Callers therefore never share use case state, only the underlying singletons.
   */
  private DisconnectVehicle getDisconnectVehicle()
  {
    return DisconnectVehicle_Factory.create(threadExecutorProvider.get(),
        postExecutionThreadProvider.get(), kaasPreferencesProvider.get(), bleClientProvider.get(),
        new SelectedVirtualKeyProvider(kaasPreferencesProvider.get(), virtualKeyRepositoryProvider.get()));
  }
  
  /**
   * Each call returns a new CloseSession that also holds its own new DisconnectVehicle.
   * inject() calls this several times, so the message, refresh, repository, sync and setup
   * use cases each receive a separate instance.
   */
  private CloseSession getCloseSession()
  {
    return new CloseSession(threadExecutorProvider.get(), postExecutionThreadProvider.get(),
        securityControllerProvider.get(), virtualKeyRepositoryProvider.get(), kaasPreferencesProvider.get(), sensitivePreferencesProvider.get(),
        ecuMessageRepositoryProvider.get(), ecuCommandRepositoryProvider.get(), getDisconnectVehicle());
  }
  
  @Override
  public final RestApi restClient()
  {
    return restApiProvider.get();
  }
  
  @Override
  public final boolean isUserAuthenticationEnabled()
  {
    return ProvideUserAuthenticationEnabledFactory.provideUserAuthenticationEnabled(module);
  }
  
  @Override
  public final KaasBleClient kaasBleClient()
  {
    return bleClientProvider.get();
  }
  
  // Fills every field of the KAAS facade with its use cases and helpers.
  @Override
  public final void inject(com.solraria.kaas.library.KAAS kaas)
  {
    KaasMembersInjector.injectKaasPreferences(kaas, kaasPreferencesProvider.get());
    KaasMembersInjector.injectSensitivePreferences(kaas, sensitivePreferencesProvider.get());
    KaasMembersInjector.injectGetSessionRequestToken(kaas, getGetSessionToken());
    ThreadExecutor restApiExecutor = threadExecutorProvider.get();
    PostExecutionThread restApiPostThread = postExecutionThreadProvider.get();
    // The result is unused, but the call creates the security controller singleton at this point
    // if it does not yet exist.
    securityControllerProvider.get();
    KaasPreferences restApiStorage = kaasPreferencesProvider.get();
    SensitivePreferences restApiStatus = sensitivePreferencesProvider.get();
    RestApi api = restApiProvider.get();
    // The result is unused, but the context singleton is resolved before the use cases that
    // follow.
    contextProvider.get();
    KaasMembersInjector.injectOpenSession(kaas,
        new OpenSession(restApiExecutor, restApiPostThread, restApiStorage, restApiStatus, api));
    KaasMembersInjector.injectCloseSession(kaas, getCloseSession());
    ThreadExecutor commandExecutor = threadExecutorProvider.get();
    PostExecutionThread commandPostThread = postExecutionThreadProvider.get();
    KaasPreferences commandStorage = kaasPreferencesProvider.get();
    KaasBleClient commandClient = bleClientProvider.get();
    VirtualKeyRepository commandKeyRepository = virtualKeyRepositoryProvider.get();
    KaasPreferences commandSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository commandSourceRepository = virtualKeyRepositoryProvider.get();
    // A new SelectedVirtualKeyProvider is built for each use case. Only the storage and repository
    // behind it are shared.
    SelectedVirtualKeyProvider commandKeySource = new SelectedVirtualKeyProvider(commandSourceStorage,
        commandSourceRepository);
    // A new TimeSynchronizer is created for each inject() call, backed by the shared context and
    // RTC sync repository.
    TimeSynchronizer rtcSynchronizer = new TimeSynchronizer(contextProvider.get(),
        rtcSyncRepositoryProvider.get());
    SecurityController commandController = securityControllerProvider.get();
    EcuMessageSender messageHandler = new EcuMessageSender(ecuMessageRepositoryProvider.get());
    EcuCommandRepository commandRepository = ecuCommandRepositoryProvider.get();
    KaasMembersInjector.injectConnectVehicle(kaas,
        ConnectVehicleFactory.newInstance(commandExecutor, commandPostThread, commandStorage, commandClient,
        commandKeyRepository, commandKeySource, rtcSynchronizer, commandController, messageHandler,
        new EcuCommandReceiver(commandRepository)));
    ThreadExecutor statusExecutor = threadExecutorProvider.get();
    PostExecutionThread statusPostThread = postExecutionThreadProvider.get();
    KaasPreferences statusStorage = kaasPreferencesProvider.get();
    KaasBleClient statusClient = bleClientProvider.get();
    KaasPreferences statusSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository statusSourceRepository = virtualKeyRepositoryProvider.get();
    KaasMembersInjector.injectScanVehicle(kaas,
        ScanVehicle_Factory.newInstance(statusExecutor, statusPostThread, statusStorage, statusClient,
        new SelectedVirtualKeyProvider(statusSourceStorage, statusSourceRepository)));
    ThreadExecutor deviceExecutor = threadExecutorProvider.get();
    PostExecutionThread devicePostThread = postExecutionThreadProvider.get();
    KaasPreferences deviceStorage = kaasPreferencesProvider.get();
    KaasPreferences deviceSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository deviceSourceRepository = virtualKeyRepositoryProvider.get();
    SelectedVirtualKeyProvider deviceKeySource = new SelectedVirtualKeyProvider(deviceSourceStorage,
        deviceSourceRepository);
    KaasBleClient deviceClient = bleClientProvider.get();
    KaasMembersInjector.injectConnectionStateChanged(kaas,
        new ObserveConnectionStateUseCase(deviceExecutor, devicePostThread, deviceStorage, deviceKeySource, deviceClient));
    ThreadExecutor stateExecutor = threadExecutorProvider.get();
    PostExecutionThread statePostThread = postExecutionThreadProvider.get();
    KaasPreferences stateStorage = kaasPreferencesProvider.get();
    KaasPreferences stateSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository stateSourceRepository = virtualKeyRepositoryProvider.get();
    SelectedVirtualKeyProvider stateKeySource = new SelectedVirtualKeyProvider(stateSourceStorage,
        stateSourceRepository);
    KaasBleClient stateClient = bleClientProvider.get();
    KaasMembersInjector.injectConnectionState(kaas,
        new GetConnectionState(stateExecutor, statePostThread, stateStorage, stateKeySource, stateClient));
    ThreadExecutor messageExecutor = threadExecutorProvider.get();
    PostExecutionThread messagePostThread = postExecutionThreadProvider.get();
    SecurityController messageController = securityControllerProvider.get();
    KaasPreferences messageStorage = kaasPreferencesProvider.get();
    VirtualKeyMapper messageSessionState = virtualKeyMapperProvider.get();
    VirtualKeyRepository messageKeyRepository = virtualKeyRepositoryProvider.get();
    EcuMessageRepository messageRepository = ecuMessageRepositoryProvider.get();
    CloseSession messageSessionInteractor = getCloseSession();
    KaasPreferences messageSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository messageSourceRepository = virtualKeyRepositoryProvider.get();
    SelectedVirtualKeyProvider messageKeySource = new SelectedVirtualKeyProvider(messageSourceStorage,
        messageSourceRepository);
    KaasBleClient messageClient = bleClientProvider.get();
    KaasMembersInjector.injectGetVirtualKeys(kaas,
        new GetVirtualKeys(messageExecutor, messagePostThread, messageController, messageStorage, messageSessionState,
        messageKeyRepository, messageRepository, messageSessionInteractor, messageKeySource, messageClient));
    ThreadExecutor selectionExecutor = threadExecutorProvider.get();
    PostExecutionThread selectionPostThread = postExecutionThreadProvider.get();
    KaasPreferences selectionStorage = kaasPreferencesProvider.get();
    VirtualKeyMapper selectionSessionState = virtualKeyMapperProvider.get();
    KaasPreferences selectionSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository selectionSourceRepository = virtualKeyRepositoryProvider.get();
    SelectedVirtualKeyProvider selectionKeySource = new SelectedVirtualKeyProvider(selectionSourceStorage,
        selectionSourceRepository);
    KaasMembersInjector.injectGetSelectedVirtualKey(kaas,
        new GetSelectedVirtualKey(selectionExecutor, selectionPostThread, selectionStorage, selectionSessionState, selectionKeySource));
    ThreadExecutor sessionKeyExecutor = threadExecutorProvider.get();
    PostExecutionThread sessionKeyPostThread = postExecutionThreadProvider.get();
    KaasPreferences sessionKeyStorage = kaasPreferencesProvider.get();
    VirtualKeyMapper sessionKeyState = virtualKeyMapperProvider.get();
    VirtualKeyRepository sessionKeyRepository = virtualKeyRepositoryProvider.get();
    DisconnectVehicle bleKeyInteractor = getDisconnectVehicle();
    KaasMembersInjector.injectSelectVirtualKey(kaas,
        new SelectVirtualKey(sessionKeyExecutor, sessionKeyPostThread, sessionKeyStorage, sessionKeyState, sessionKeyRepository, bleKeyInteractor));
    ThreadExecutor securityExecutor = threadExecutorProvider.get();
    PostExecutionThread securityPostThread = postExecutionThreadProvider.get();
    KaasPreferences securityStorage = kaasPreferencesProvider.get();
    KaasPreferences securitySourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository securitySourceRepository = virtualKeyRepositoryProvider.get();
    SelectedVirtualKeyProvider securityKeySource = new SelectedVirtualKeyProvider(securitySourceStorage,
        securitySourceRepository);
    SecurityController keySecurityController = securityControllerProvider.get();
    KaasMembersInjector.injectSendCommand(kaas,
        new SendCommand(securityExecutor, securityPostThread, securityStorage, securityKeySource, keySecurityController));
    ThreadExecutor refreshExecutor = threadExecutorProvider.get();
    PostExecutionThread refreshPostThread = postExecutionThreadProvider.get();
    KaasPreferences refreshStorage = kaasPreferencesProvider.get();
    VirtualKeyMapper refreshSessionState = virtualKeyMapperProvider.get();
    VirtualKeyRepository refreshRepository = virtualKeyRepositoryProvider.get();
    CloseSession refreshSessionInteractor = getCloseSession();
    KaasMembersInjector.injectCreateVirtualKey(kaas,
        new CreateVirtualKey(refreshExecutor, refreshPostThread, refreshStorage, refreshSessionState, refreshRepository, refreshSessionInteractor));
    ThreadExecutor repositoryExecutor = threadExecutorProvider.get();
    PostExecutionThread repositoryPostThread = postExecutionThreadProvider.get();
    KaasPreferences repositoryStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository keyRepository = virtualKeyRepositoryProvider.get();
    CloseSession repositorySessionInteractor = getCloseSession();
    KaasMembersInjector.injectRevokeVirtualKey(kaas,
        new RevokeVirtualKey(repositoryExecutor, repositoryPostThread, repositoryStorage, keyRepository, repositorySessionInteractor));
    ThreadExecutor syncExecutor = threadExecutorProvider.get();
    PostExecutionThread syncPostThread = postExecutionThreadProvider.get();
    KaasPreferences syncStorage = kaasPreferencesProvider.get();
    VirtualKeyMapper syncSessionState = virtualKeyMapperProvider.get();
    VirtualKeyRepository syncRepository = virtualKeyRepositoryProvider.get();
    CloseSession syncSessionInteractor = getCloseSession();
    KaasMembersInjector.injectUpdateVirtualKey(kaas,
        new UpdateVirtualKey(syncExecutor, syncPostThread, syncStorage, syncSessionState, syncRepository, syncSessionInteractor));
    ThreadExecutor requestExecutor = threadExecutorProvider.get();
    PostExecutionThread requestPostThread = postExecutionThreadProvider.get();
    KaasBleClient requestClient = bleClientProvider.get();
    KaasPreferences requestSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository requestSourceRepository = virtualKeyRepositoryProvider.get();
    // The next four BLE use cases all receive the same rabbit and mouse synthesis service
    // singletons, always in the order rabbit then mouse.
    KaasMembersInjector.injectReadRawVehicleData(kaas,
        ReadVehicleData_Factory.newInstance(requestExecutor, requestPostThread, requestClient,
        new SelectedVirtualKeyProvider(requestSourceStorage, requestSourceRepository), rabbitSynthesisServiceProvider.get(),
        mouseSynthesisServiceProvider.get()));
    ThreadExecutor exchangeExecutor = threadExecutorProvider.get();
    PostExecutionThread exchangePostThread = postExecutionThreadProvider.get();
    KaasPreferences exchangeStorage = kaasPreferencesProvider.get();
    KaasBleClient exchangeClient = bleClientProvider.get();
    KaasPreferences exchangeSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository exchangeSourceRepository = virtualKeyRepositoryProvider.get();
    KaasMembersInjector.injectGetVehicleData(kaas,
        GetVehicleDataUseCaseFactory.newInstance(exchangeExecutor, exchangePostThread, exchangeStorage, exchangeClient,
        new SelectedVirtualKeyProvider(exchangeSourceStorage, exchangeSourceRepository), rabbitSynthesisServiceProvider.get(),
        mouseSynthesisServiceProvider.get()));
    ThreadExecutor transferExecutor = threadExecutorProvider.get();
    PostExecutionThread transferPostThread = postExecutionThreadProvider.get();
    KaasPreferences transferStorage = kaasPreferencesProvider.get();
    KaasBleClient transferClient = bleClientProvider.get();
    KaasPreferences transferSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository transferSourceRepository = virtualKeyRepositoryProvider.get();
    KaasMembersInjector.injectDiscoverVehicleData(kaas,
        DiscoverVehicleData_Factory.newInstance(transferExecutor, transferPostThread, transferStorage, transferClient,
        new SelectedVirtualKeyProvider(transferSourceStorage, transferSourceRepository), rabbitSynthesisServiceProvider.get(),
        mouseSynthesisServiceProvider.get()));
    ThreadExecutor dataExecutor = threadExecutorProvider.get();
    PostExecutionThread dataPostThread = postExecutionThreadProvider.get();
    KaasPreferences dataStorage = kaasPreferencesProvider.get();
    KaasBleClient dataClient = bleClientProvider.get();
    KaasPreferences dataSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository dataSourceRepository = virtualKeyRepositoryProvider.get();
    KaasMembersInjector.injectVehicleDataChanged(kaas,
        ObserveVehicleDataUseCase_Factory.newInstance(dataExecutor, dataPostThread, dataStorage, dataClient,
        new SelectedVirtualKeyProvider(dataSourceStorage, dataSourceRepository), rabbitSynthesisServiceProvider.get(),
        mouseSynthesisServiceProvider.get()));
    ThreadExecutor setupExecutor = threadExecutorProvider.get();
    PostExecutionThread setupPostThread = postExecutionThreadProvider.get();
    CloseSession setupSessionInteractor = getCloseSession();
    GetSessionToken setupPushInteractor = getGetSessionToken();
    KaasMembersInjector.injectCreateSessionRequestToken(kaas,
        new CreateSessionRequestTokenUseCase(setupExecutor, setupPostThread, setupSessionInteractor, setupPushInteractor));
    ThreadExecutor clientExecutor = threadExecutorProvider.get();
    PostExecutionThread clientPostThread = postExecutionThreadProvider.get();
    KaasPreferences clientStorage = kaasPreferencesProvider.get();
    KaasBleClient bleClient = bleClientProvider.get();
    KaasMembersInjector.injectBluetoothStateChanged(kaas,
        new ObserveBluetoothStateUseCase(clientExecutor, clientPostThread, clientStorage, bleClient));
    KaasMembersInjector.injectDisconnectVehicle(kaas, getDisconnectVehicle());
    // UpdateClientDevice receives its repository through member injection after construction.
    // Until the next line runs, its clientDeviceRepository is not set.
    UpdateClientDevice connectionMonitor = UpdateClientDevice_Factory.newInstance(threadExecutorProvider.get(), postExecutionThreadProvider.get());
    UpdateClientDevice_MembersInjector.injectRepository(connectionMonitor, clientDeviceRepositoryProvider.get());
    KaasMembersInjector.injectUpdateClientDevice(kaas, connectionMonitor);
  }
  
  public static final class Builder
  {
    private ApplicationModule module;
    
    Builder(byte marker)
    {
      this();
    }
    
    private Builder() {}
    
    /**
     * Rejects null immediately, so a missing module fails here instead of later inside a provider.
     */
    public final Builder kaasLibraryModule(ApplicationModule module)
    {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
    
    /**
     * Throws if kaasLibraryModule(...) was never called. Each call creates a separate component with
     * its own set of singletons.
     */
    public final KaasLibraryComponent build()
    {
      Preconditions.checkBuilderRequirement(module, ApplicationModule.class);
      return new DaggerKaasLibraryComponent(module, (byte) 0);
    }
  }
}
