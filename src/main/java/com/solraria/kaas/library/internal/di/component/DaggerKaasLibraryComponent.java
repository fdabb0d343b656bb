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
import com.solraria.kaas.library.KAAS_MembersInjector;
import com.solraria.kaas.library.UiThread;
import com.solraria.kaas.library.executor.JobExecutor;
import com.solraria.kaas.library.executor.JobExecutor_Factory;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.executor.UiThread_Factory;
import com.solraria.kaas.library.interactor.BleClientInteractor;
import com.solraria.kaas.library.interactor.BleDataInteractor_Factory;
import com.solraria.kaas.library.interactor.BleDeviceInteractor;
import com.solraria.kaas.library.interactor.BleExchangeInteractor_Factory;
import com.solraria.kaas.library.interactor.BleKeyInteractor;
import com.solraria.kaas.library.interactor.BleKeyInteractor_Factory;
import com.solraria.kaas.library.interactor.BleRequestInteractor_Factory;
import com.solraria.kaas.library.interactor.BleStateInteractor;
import com.solraria.kaas.library.interactor.BleStatusInteractor_Factory;
import com.solraria.kaas.library.interactor.BleTransferInteractor_Factory;
import com.solraria.kaas.library.interactor.ConnectionMonitor;
import com.solraria.kaas.library.interactor.ConnectionMonitor_Factory;
import com.solraria.kaas.library.interactor.ConnectionMonitor_MembersInjector;
import com.solraria.kaas.library.interactor.EcuCommandInteractor_Factory;
import com.solraria.kaas.library.interactor.EcuMessageInteractor;
import com.solraria.kaas.library.interactor.EcuSessionInteractor;
import com.solraria.kaas.library.interactor.KeyRefreshInteractor;
import com.solraria.kaas.library.interactor.KeyRepositoryInteractor;
import com.solraria.kaas.library.interactor.KeySecurityInteractor;
import com.solraria.kaas.library.interactor.PushInteractor;
import com.solraria.kaas.library.interactor.PushInteractor_Factory;
import com.solraria.kaas.library.interactor.RestApiInteractor;
import com.solraria.kaas.library.interactor.SessionKeyInteractor;
import com.solraria.kaas.library.interactor.SessionKeySyncInteractor;
import com.solraria.kaas.library.interactor.SessionSetupInteractor;
import com.solraria.kaas.library.interactor.SessionStateInteractor;
import com.solraria.kaas.library.internal.VirtualKeySource;
import com.solraria.kaas.library.internal.di.module.KaasModule;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideBleClientFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideCertificatePinnerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideClientDeviceRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideContextFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideEcuCommandRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideEcuMessageRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideHasSessionFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvidePostExecutionThreadFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvidePushControllerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRepositoryConfigFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRepositoryFactoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRequestTransformerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideResponseTransformerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRestApiFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRtcSyncRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideSecurityConfigFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideSecurityControllerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideThreadExecutorFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideVirtualKeyRepositoryFactory;
import com.solraria.kaas.library.internal.ecu.EcuCommandHandler;
import com.solraria.kaas.library.internal.ecu.EcuMessageHandler;
import com.solraria.kaas.library.internal.ecu.rtc.RtcSynchronizer;
import com.solraria.kaas.library.internal.transform.BleTransformer;
import com.solraria.kaas.library.internal.transform.RequestTransformer_Factory;
import com.solraria.kaas.library.internal.transform.ResponseTransformer_Factory;
import com.solraria.kaas.library.local.LocalStorage;
import com.solraria.kaas.library.local.LocalStorage_Factory;
import com.solraria.kaas.library.local.SystemStatus;
import com.solraria.kaas.library.local.SystemStatus_Factory;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.state.SessionState;
import com.solraria.kaas.library.state.SessionState_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger component for KaasModule. Every binding held in a field is wrapped in DoubleCheck, so
 * each one is built at most once per component instance and then shared. Interactors,
 * VirtualKeySource, RtcSynchronizer and the ECU handlers are never cached; they are created again
 * on every request.
 */
public final class DaggerKaasComponent
  implements KaasComponent
{
  private final KaasModule module;
  private Provider<Context> contextProvider;
  private Provider<LocalStorage> localStorageProvider;
  private Provider<SystemStatus> systemStatusProvider;
  private Provider<JobExecutor> jobExecutorProvider;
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
  private Provider<SessionState> sessionStateProvider;
  private Provider<BleTransformer> requestTransformerProvider;
  private Provider<BleTransformer> responseTransformerProvider;
  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;
  
  /**
   * Package-private entry used only by Builder.build(). The marker byte is ignored and only makes
   * this signature differ from the private constructor.
   */
  DaggerKaasComponent(KaasModule module, byte marker)
  {
    this(module);
  }
  
  /**
   * Providers are assigned in dependency order. Each DoubleCheck wrapper captures the provider
   * fields it needs at the moment it is created, so a provider must be assigned before any line
   * that passes it on. Moving, for example, the repositoryFactoryProvider line below
   * restApiProvider would hand a null provider to the RestApi factory.
   */
  private DaggerKaasComponent(KaasModule module)
  {
    this.module = module;
    // The context is a singleton, so LocalStorage, SystemStatus and RtcSynchronizer all receive
    // the same Context instance.
    contextProvider = DoubleCheck.provider(KaasModule_ProvideContextFactory.create(module));
    localStorageProvider = DoubleCheck.provider(LocalStorage_Factory.create(contextProvider));
    systemStatusProvider = DoubleCheck.provider(SystemStatus_Factory.create(contextProvider));
    // JobExecutor is built without the module; the module then exposes it as the ThreadExecutor
    // that every interactor receives.
    jobExecutorProvider = DoubleCheck.provider(JobExecutor_Factory.create());
    threadExecutorProvider = DoubleCheck.provider(KaasModule_ProvideThreadExecutorFactory.create(module, jobExecutorProvider));
    uiThreadProvider = DoubleCheck.provider(UiThread_Factory.create());
    postExecutionThreadProvider = DoubleCheck.provider(KaasModule_ProvidePostExecutionThreadFactory.create(module, uiThreadProvider));
    pushControllerProvider = DoubleCheck.provider(KaasModule_ProvidePushControllerFactory.create(module));
    securityConfigProvider = DoubleCheck.provider(KaasModule_ProvideSecurityConfigFactory.create(module));
    securityControllerProvider = DoubleCheck.provider(KaasModule_ProvideSecurityControllerFactory.create(module, securityConfigProvider));
    certificatePinnerProvider = DoubleCheck.provider(KaasModule_ProvideCertificatePinnerFactory.create(module));
    // The repository config depends on the certificate pinner, and RestApi and all repositories
    // depend on that config through RepositoryFactory. They therefore share one pinner and one
    // factory.
    repositoryConfigProvider = DoubleCheck.provider(KaasModule_ProvideRepositoryConfigFactory.create(module, certificatePinnerProvider));
    repositoryFactoryProvider = DoubleCheck.provider(KaasModule_ProvideRepositoryFactoryFactory.create(module, repositoryConfigProvider));
    restApiProvider = DoubleCheck.provider(KaasModule_ProvideRestApiFactory.create(module, repositoryFactoryProvider));
    virtualKeyRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideVirtualKeyRepositoryFactory.create(module, repositoryFactoryProvider));
    ecuMessageRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideEcuMessageRepositoryFactory.create(module, repositoryFactoryProvider));
    ecuCommandRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideEcuCommandRepositoryFactory.create(module, repositoryFactoryProvider));
    bleClientProvider = DoubleCheck.provider(KaasModule_ProvideBleClientFactory.create(module));
    rtcSyncRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideRtcSyncRepositoryFactory.create(module, repositoryFactoryProvider));
    // A single SessionState instance is shared by the message, selection, session key, refresh and
    // sync interactors.
    sessionStateProvider = DoubleCheck.provider(SessionState_Factory.create());
    // The request and response transformers share the BleTransformer type and are kept apart only
    // by their provider fields. Swapping these two fields would reverse the direction of the
    // transformations without any compile error.
    requestTransformerProvider = DoubleCheck.provider(KaasModule_ProvideRequestTransformerFactory.create(module,
        RequestTransformer_Factory.create()));
    responseTransformerProvider = DoubleCheck.provider(KaasModule_ProvideResponseTransformerFactory.create(module,
        ResponseTransformer_Factory.create()));
    clientDeviceRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideClientDeviceRepositoryFactory.create(module,
        repositoryFactoryProvider));
  }
  
  /**
   * Returns a new builder; module(...) must be called before build().
   */
  public static Builder builder()
  {
    return new Builder((byte) 0);
  }
  
  /**
   * Returns a new PushInteractor on every call, built from the shared singletons.
   */
  private PushInteractor getPushInteractor()
  {
    return PushInteractor_Factory.newPushInteractor(threadExecutorProvider.get(),
        postExecutionThreadProvider.get(), pushControllerProvider.get(), securityControllerProvider.get());
  }
  
  /**
   * Returns a new BleKeyInteractor together with a new VirtualKeySource on every call. Callers
   * therefore never share interactor state, only the underlying singletons.
   */
  private BleKeyInteractor getBleKeyInteractor()
  {
    return BleKeyInteractor_Factory.newBleKeyInteractor(threadExecutorProvider.get(),
        postExecutionThreadProvider.get(), localStorageProvider.get(), bleClientProvider.get(),
        new VirtualKeySource(localStorageProvider.get(), virtualKeyRepositoryProvider.get()));
  }
  
  /**
   * Each call returns a new EcuSessionInteractor that also holds its own new BleKeyInteractor.
   * inject() calls this several times, so the message, refresh, repository, sync and setup
   * interactors each receive a separate instance.
   */
  private EcuSessionInteractor getEcuSessionInteractor()
  {
    return new EcuSessionInteractor(threadExecutorProvider.get(), postExecutionThreadProvider.get(),
        securityControllerProvider.get(), virtualKeyRepositoryProvider.get(), localStorageProvider.get(), systemStatusProvider.get(),
        ecuMessageRepositoryProvider.get(), ecuCommandRepositoryProvider.get(), getBleKeyInteractor());
  }
  
  @Override
  public final RestApi restApi()
  {
    return restApiProvider.get();
  }
  
  @Override
  public final boolean hasSession()
  {
    return KaasModule_ProvideHasSessionFactory.proxyProvideHasSession(module);
  }
  
  @Override
  public final KaasBleClient bleClient()
  {
    return bleClientProvider.get();
  }
  
  // Fills every field of the KAAS facade with its interactors and helpers.
  @Override
  public final void inject(com.solraria.kaas.library.KAAS kaas)
  {
    KAAS_MembersInjector.injectLocalStorage(kaas, localStorageProvider.get());
    KAAS_MembersInjector.injectSystemStatus(kaas, systemStatusProvider.get());
    KAAS_MembersInjector.injectPushInteractor(kaas, getPushInteractor());
    ThreadExecutor restApiExecutor = threadExecutorProvider.get();
    PostExecutionThread restApiPostThread = postExecutionThreadProvider.get();
    // The result is unused, but the call creates the security controller singleton at this point
    // if it does not yet exist.
    securityControllerProvider.get();
    LocalStorage restApiStorage = localStorageProvider.get();
    SystemStatus restApiStatus = systemStatusProvider.get();
    RestApi api = restApiProvider.get();
    // The result is unused, but the context singleton is resolved before the interactors that
    // follow.
    contextProvider.get();
    KAAS_MembersInjector.injectRestApiInteractor(kaas,
        new RestApiInteractor(restApiExecutor, restApiPostThread, restApiStorage, restApiStatus, api));
    KAAS_MembersInjector.injectEcuSessionInteractor(kaas, getEcuSessionInteractor());
    ThreadExecutor commandExecutor = threadExecutorProvider.get();
    PostExecutionThread commandPostThread = postExecutionThreadProvider.get();
    LocalStorage commandStorage = localStorageProvider.get();
    KaasBleClient commandClient = bleClientProvider.get();
    VirtualKeyRepository commandKeyRepository = virtualKeyRepositoryProvider.get();
    LocalStorage commandSourceStorage = localStorageProvider.get();
    VirtualKeyRepository commandSourceRepository = virtualKeyRepositoryProvider.get();
    // A new VirtualKeySource is built for each interactor. Only the storage and repository behind
    // it are shared.
    VirtualKeySource commandKeySource = new VirtualKeySource(commandSourceStorage,
        commandSourceRepository);
    // A new RtcSynchronizer is created for each inject() call, backed by the shared context and
    // RTC sync repository.
    RtcSynchronizer rtcSynchronizer = new RtcSynchronizer(contextProvider.get(),
        rtcSyncRepositoryProvider.get());
    SecurityController commandController = securityControllerProvider.get();
    EcuMessageHandler messageHandler = new EcuMessageHandler(ecuMessageRepositoryProvider.get());
    EcuCommandRepository commandRepository = ecuCommandRepositoryProvider.get();
    KAAS_MembersInjector.injectEcuCommandInteractor(kaas,
        EcuCommandInteractor_Factory.newEcuCommandInteractor(commandExecutor, commandPostThread, commandStorage, commandClient,
        commandKeyRepository, commandKeySource, rtcSynchronizer, commandController, messageHandler,
        new EcuCommandHandler(commandRepository)));
    ThreadExecutor statusExecutor = threadExecutorProvider.get();
    PostExecutionThread statusPostThread = postExecutionThreadProvider.get();
    LocalStorage statusStorage = localStorageProvider.get();
    KaasBleClient statusClient = bleClientProvider.get();
    LocalStorage statusSourceStorage = localStorageProvider.get();
    VirtualKeyRepository statusSourceRepository = virtualKeyRepositoryProvider.get();
    KAAS_MembersInjector.injectBleStatusInteractor(kaas,
        BleStatusInteractor_Factory.newBleStatusInteractor(statusExecutor, statusPostThread, statusStorage, statusClient,
        new VirtualKeySource(statusSourceStorage, statusSourceRepository)));
    ThreadExecutor deviceExecutor = threadExecutorProvider.get();
    PostExecutionThread devicePostThread = postExecutionThreadProvider.get();
    LocalStorage deviceStorage = localStorageProvider.get();
    LocalStorage deviceSourceStorage = localStorageProvider.get();
    VirtualKeyRepository deviceSourceRepository = virtualKeyRepositoryProvider.get();
    VirtualKeySource deviceKeySource = new VirtualKeySource(deviceSourceStorage,
        deviceSourceRepository);
    KaasBleClient deviceClient = bleClientProvider.get();
    KAAS_MembersInjector.injectBleDeviceInteractor(kaas,
        new BleDeviceInteractor(deviceExecutor, devicePostThread, deviceStorage, deviceKeySource, deviceClient));
    ThreadExecutor stateExecutor = threadExecutorProvider.get();
    PostExecutionThread statePostThread = postExecutionThreadProvider.get();
    LocalStorage stateStorage = localStorageProvider.get();
    LocalStorage stateSourceStorage = localStorageProvider.get();
    VirtualKeyRepository stateSourceRepository = virtualKeyRepositoryProvider.get();
    VirtualKeySource stateKeySource = new VirtualKeySource(stateSourceStorage,
        stateSourceRepository);
    KaasBleClient stateClient = bleClientProvider.get();
    KAAS_MembersInjector.injectBleStateInteractor(kaas,
        new BleStateInteractor(stateExecutor, statePostThread, stateStorage, stateKeySource, stateClient));
    ThreadExecutor messageExecutor = threadExecutorProvider.get();
    PostExecutionThread messagePostThread = postExecutionThreadProvider.get();
    SecurityController messageController = securityControllerProvider.get();
    LocalStorage messageStorage = localStorageProvider.get();
    SessionState messageSessionState = sessionStateProvider.get();
    VirtualKeyRepository messageKeyRepository = virtualKeyRepositoryProvider.get();
    EcuMessageRepository messageRepository = ecuMessageRepositoryProvider.get();
    EcuSessionInteractor messageSessionInteractor = getEcuSessionInteractor();
    LocalStorage messageSourceStorage = localStorageProvider.get();
    VirtualKeyRepository messageSourceRepository = virtualKeyRepositoryProvider.get();
    VirtualKeySource messageKeySource = new VirtualKeySource(messageSourceStorage,
        messageSourceRepository);
    KaasBleClient messageClient = bleClientProvider.get();
    KAAS_MembersInjector.injectEcuMessageInteractor(kaas,
        new EcuMessageInteractor(messageExecutor, messagePostThread, messageController, messageStorage, messageSessionState,
        messageKeyRepository, messageRepository, messageSessionInteractor, messageKeySource, messageClient));
    ThreadExecutor selectionExecutor = threadExecutorProvider.get();
    PostExecutionThread selectionPostThread = postExecutionThreadProvider.get();
    LocalStorage selectionStorage = localStorageProvider.get();
    SessionState selectionSessionState = sessionStateProvider.get();
    LocalStorage selectionSourceStorage = localStorageProvider.get();
    VirtualKeyRepository selectionSourceRepository = virtualKeyRepositoryProvider.get();
    VirtualKeySource selectionKeySource = new VirtualKeySource(selectionSourceStorage,
        selectionSourceRepository);
    KAAS_MembersInjector.injectSessionStateInteractor(kaas,
        new SessionStateInteractor(selectionExecutor, selectionPostThread, selectionStorage, selectionSessionState, selectionKeySource));
    ThreadExecutor sessionKeyExecutor = threadExecutorProvider.get();
    PostExecutionThread sessionKeyPostThread = postExecutionThreadProvider.get();
    LocalStorage sessionKeyStorage = localStorageProvider.get();
    SessionState sessionKeyState = sessionStateProvider.get();
    VirtualKeyRepository sessionKeyRepository = virtualKeyRepositoryProvider.get();
    BleKeyInteractor bleKeyInteractor = getBleKeyInteractor();
    KAAS_MembersInjector.injectSessionKeyInteractor(kaas,
        new SessionKeyInteractor(sessionKeyExecutor, sessionKeyPostThread, sessionKeyStorage, sessionKeyState, sessionKeyRepository, bleKeyInteractor));
    ThreadExecutor securityExecutor = threadExecutorProvider.get();
    PostExecutionThread securityPostThread = postExecutionThreadProvider.get();
    LocalStorage securityStorage = localStorageProvider.get();
    LocalStorage securitySourceStorage = localStorageProvider.get();
    VirtualKeyRepository securitySourceRepository = virtualKeyRepositoryProvider.get();
    VirtualKeySource securityKeySource = new VirtualKeySource(securitySourceStorage,
        securitySourceRepository);
    SecurityController keySecurityController = securityControllerProvider.get();
    KAAS_MembersInjector.injectKeySecurityInteractor(kaas,
        new KeySecurityInteractor(securityExecutor, securityPostThread, securityStorage, securityKeySource, keySecurityController));
    ThreadExecutor refreshExecutor = threadExecutorProvider.get();
    PostExecutionThread refreshPostThread = postExecutionThreadProvider.get();
    LocalStorage refreshStorage = localStorageProvider.get();
    SessionState refreshSessionState = sessionStateProvider.get();
    VirtualKeyRepository refreshRepository = virtualKeyRepositoryProvider.get();
    EcuSessionInteractor refreshSessionInteractor = getEcuSessionInteractor();
    KAAS_MembersInjector.injectKeyRefreshInteractor(kaas,
        new KeyRefreshInteractor(refreshExecutor, refreshPostThread, refreshStorage, refreshSessionState, refreshRepository, refreshSessionInteractor));
    ThreadExecutor repositoryExecutor = threadExecutorProvider.get();
    PostExecutionThread repositoryPostThread = postExecutionThreadProvider.get();
    LocalStorage repositoryStorage = localStorageProvider.get();
    VirtualKeyRepository keyRepository = virtualKeyRepositoryProvider.get();
    EcuSessionInteractor repositorySessionInteractor = getEcuSessionInteractor();
    KAAS_MembersInjector.injectKeyRepositoryInteractor(kaas,
        new KeyRepositoryInteractor(repositoryExecutor, repositoryPostThread, repositoryStorage, keyRepository, repositorySessionInteractor));
    ThreadExecutor syncExecutor = threadExecutorProvider.get();
    PostExecutionThread syncPostThread = postExecutionThreadProvider.get();
    LocalStorage syncStorage = localStorageProvider.get();
    SessionState syncSessionState = sessionStateProvider.get();
    VirtualKeyRepository syncRepository = virtualKeyRepositoryProvider.get();
    EcuSessionInteractor syncSessionInteractor = getEcuSessionInteractor();
    KAAS_MembersInjector.injectSessionKeySyncInteractor(kaas,
        new SessionKeySyncInteractor(syncExecutor, syncPostThread, syncStorage, syncSessionState, syncRepository, syncSessionInteractor));
    ThreadExecutor requestExecutor = threadExecutorProvider.get();
    PostExecutionThread requestPostThread = postExecutionThreadProvider.get();
    KaasBleClient requestClient = bleClientProvider.get();
    LocalStorage requestSourceStorage = localStorageProvider.get();
    VirtualKeyRepository requestSourceRepository = virtualKeyRepositoryProvider.get();
    // The next four BLE interactors all receive the same request and response transformer
    // singletons, always in the order request then response.
    KAAS_MembersInjector.injectBleRequestInteractor(kaas,
        BleRequestInteractor_Factory.newBleRequestInteractor(requestExecutor, requestPostThread, requestClient,
        new VirtualKeySource(requestSourceStorage, requestSourceRepository), requestTransformerProvider.get(),
        responseTransformerProvider.get()));
    ThreadExecutor exchangeExecutor = threadExecutorProvider.get();
    PostExecutionThread exchangePostThread = postExecutionThreadProvider.get();
    LocalStorage exchangeStorage = localStorageProvider.get();
    KaasBleClient exchangeClient = bleClientProvider.get();
    LocalStorage exchangeSourceStorage = localStorageProvider.get();
    VirtualKeyRepository exchangeSourceRepository = virtualKeyRepositoryProvider.get();
    KAAS_MembersInjector.injectBleExchangeInteractor(kaas,
        BleExchangeInteractor_Factory.newBleExchangeInteractor(exchangeExecutor, exchangePostThread, exchangeStorage, exchangeClient,
        new VirtualKeySource(exchangeSourceStorage, exchangeSourceRepository), requestTransformerProvider.get(),
        responseTransformerProvider.get()));
    ThreadExecutor transferExecutor = threadExecutorProvider.get();
    PostExecutionThread transferPostThread = postExecutionThreadProvider.get();
    LocalStorage transferStorage = localStorageProvider.get();
    KaasBleClient transferClient = bleClientProvider.get();
    LocalStorage transferSourceStorage = localStorageProvider.get();
    VirtualKeyRepository transferSourceRepository = virtualKeyRepositoryProvider.get();
    KAAS_MembersInjector.injectBleTransferInteractor(kaas,
        BleTransferInteractor_Factory.newBleTransferInteractor(transferExecutor, transferPostThread, transferStorage, transferClient,
        new VirtualKeySource(transferSourceStorage, transferSourceRepository), requestTransformerProvider.get(),
        responseTransformerProvider.get()));
    ThreadExecutor dataExecutor = threadExecutorProvider.get();
    PostExecutionThread dataPostThread = postExecutionThreadProvider.get();
    LocalStorage dataStorage = localStorageProvider.get();
    KaasBleClient dataClient = bleClientProvider.get();
    LocalStorage dataSourceStorage = localStorageProvider.get();
    VirtualKeyRepository dataSourceRepository = virtualKeyRepositoryProvider.get();
    KAAS_MembersInjector.injectBleDataInteractor(kaas,
        BleDataInteractor_Factory.newBleDataInteractor(dataExecutor, dataPostThread, dataStorage, dataClient,
        new VirtualKeySource(dataSourceStorage, dataSourceRepository), requestTransformerProvider.get(),
        responseTransformerProvider.get()));
    ThreadExecutor setupExecutor = threadExecutorProvider.get();
    PostExecutionThread setupPostThread = postExecutionThreadProvider.get();
    EcuSessionInteractor setupSessionInteractor = getEcuSessionInteractor();
    PushInteractor setupPushInteractor = getPushInteractor();
    KAAS_MembersInjector.injectSessionSetupInteractor(kaas,
        new SessionSetupInteractor(setupExecutor, setupPostThread, setupSessionInteractor, setupPushInteractor));
    ThreadExecutor clientExecutor = threadExecutorProvider.get();
    PostExecutionThread clientPostThread = postExecutionThreadProvider.get();
    LocalStorage clientStorage = localStorageProvider.get();
    KaasBleClient bleClient = bleClientProvider.get();
    KAAS_MembersInjector.injectBleClientInteractor(kaas,
        new BleClientInteractor(clientExecutor, clientPostThread, clientStorage, bleClient));
    KAAS_MembersInjector.injectBleKeyInteractor(kaas, getBleKeyInteractor());
    // The connection monitor receives its repository through a setter after construction. Until
    // line 381 runs, its clientDeviceRepository is not set.
    ConnectionMonitor connectionMonitor = ConnectionMonitor_Factory.newConnectionMonitor(threadExecutorProvider.get(), postExecutionThreadProvider.get());
    ConnectionMonitor_MembersInjector.injectClientDeviceRepository(connectionMonitor, clientDeviceRepositoryProvider.get());
    KAAS_MembersInjector.injectConnectionMonitor(kaas, connectionMonitor);
  }
  
  public static final class Builder
  {
    private KaasModule module;
    
    Builder(byte marker)
    {
      this();
    }
    
    private Builder() {}
    
    /**
     * Rejects null immediately, so a missing module fails here instead of later inside a provider.
     */
    public final Builder module(KaasModule module)
    {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
    
    /**
     * Throws if module(...) was never called. Each call creates a separate component with its own
     * set of singletons.
     */
    public final KaasComponent build()
    {
      Preconditions.checkBuilderRequirement(module, KaasModule.class);
      return new DaggerKaasComponent(module, (byte) 0);
    }
  }
}
