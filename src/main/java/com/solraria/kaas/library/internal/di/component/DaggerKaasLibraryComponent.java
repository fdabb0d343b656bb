/*
 * Builds and wires the KAAS library's object graph from a single ApplicationModule. The
 * constructor creates one lazily built, cached provider for each shared service, in dependency
 * order. The certificate pinner feeds the repository config and factory, which back the REST
 * client and the repositories; preferences, executors, security, BLE and synthesis services sit
 * beside them. inject() then fills a KAAS object with newly built use cases. These draw on those
 * singletons and also receive helpers of their own, such as key sources, session closers and time
 * synchronizers. Callers go through builder(), kaasLibraryModule(...) and build() before calling
 * inject() or the accessors.
 */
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
  /**
   * Kept so that isUserAuthenticationEnabled() can query it on each call. Every other binding
   * reaches the module through the factories created in the constructor.
   */
  private final ApplicationModule module;
  /**
   * The provider fields below are assigned only in the constructor and are read afterwards by
   * inject() and the accessors. Each one is set before any later factory that takes it is created,
   * so the assignment order in the constructor is the dependency order. Moving a line above the
   * one that fills its input would hand that factory a null provider.
   */
  private Provider<Context> contextProvider;
  private Provider<KaasPreferences> kaasPreferencesProvider;
  private Provider<SensitivePreferences> sensitivePreferencesProvider;
  private Provider<KaasExecutorImpl> kaasExecutorImplProvider;
  /**
   * Refers to the same provider object as kaasExecutorImplProvider, so both fields yield one
   * cached KaasExecutorImpl.
   */
  private Provider<ThreadExecutor> threadExecutorProvider;
  private Provider<UiThread> uiThreadProvider;
  /**
   * Refers to the same object as uiThreadProvider, so every use case's post-execution thread is
   * that one UiThread.
   */
  private Provider<PostExecutionThread> postExecutionThreadProvider;
  private Provider<PushController> pushControllerProvider;
  private Provider<SecurityFactory.Config> securityConfigProvider;
  private Provider<SecurityController> securityControllerProvider;
  private Provider<CertificatePinner> certificatePinnerProvider;
  private Provider<RepositoryFactory.Config> repositoryConfigProvider;
  /**
   * Central input for RestApi and for the virtual key, ECU message, ECU command, RTC sync and
   * client device repositories. Its first get() happens inside whichever of those is requested
   * first.
   */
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
   * Builder.build() reaches the component through this package-visible constructor, passing 0 as
   * the byte; the module is forwarded to the private constructor, where all wiring happens.
   */
  DaggerKaasLibraryComponent(ApplicationModule module, byte marker)
  {
    this(module);
  }
  
  private DaggerKaasLibraryComponent(ApplicationModule module)
  {
    this.module = module;
    // The context is a singleton, so KaasPreferences, SensitivePreferences and TimeSynchronizer all
    // receive the same Context instance.
    contextProvider = DoubleCheck.provider(ProvideContextFactory.create(module));
    // Both preference stores wrap the single context. Neither is built until its own first get(),
    // and at that point the context is resolved too if it has not been already.
    kaasPreferencesProvider = DoubleCheck.provider(KaasPreferencesFactory.create(contextProvider));
    sensitivePreferencesProvider = DoubleCheck.provider(SensitivePreferencesFactory.create(contextProvider));
    // KaasExecutorImpl is built without the module and serves as the ThreadExecutor that every use
    // case receives; the module has no method for either executor.
    kaasExecutorImplProvider = DoubleCheck.provider(KaasExecutorImplFactory.create());
    // The raw cast lets the KaasExecutorImpl provider serve where a ThreadExecutor provider is
    // expected; get() on either field returns the same cached object.
    threadExecutorProvider = (Provider) kaasExecutorImplProvider;
    // The DoubleCheck bindings are built lazily on their first get(). The UiThread is different:
    // it is created here, while the component is constructed, and InstanceFactory hands back that
    // same instance on every get().
    uiThreadProvider = InstanceFactory.create(new UiThread());
    postExecutionThreadProvider = (Provider) uiThreadProvider;
    // DoubleCheck defers the module's push controller method until the first get(), which only
    // happens inside getGetSessionToken(). It then keeps the result, using synchronized
    // double-checked locking so concurrent first calls still build one instance.
    pushControllerProvider = DoubleCheck.provider(ProvidePushControllerFactory.create(module));
    securityConfigProvider = DoubleCheck.provider(ProvideSecurityConfigFactory.create(module));
    // The security controller is built from the config provider, so its first get() also builds
    // and caches the config; later calls reuse both.
    securityControllerProvider = DoubleCheck.provider(ProvideSecurityControllerFactory.create(module, securityConfigProvider));
    certificatePinnerProvider = DoubleCheck.provider(ProvideCertificatePinnerFactory.create(module));
    // The certificate pinner feeds the repository config, which feeds the repository factory on
    // the next line. A first request for RestApi or any repository therefore builds pinner, config
    // and factory once, in that order.
    repositoryConfigProvider = DoubleCheck.provider(ProvideRepositoryConfigFactory.create(module, certificatePinnerProvider));
    repositoryFactoryProvider = DoubleCheck.provider(ProvideRepositoryFactoryFactory.create(module, repositoryConfigProvider));
    restApiProvider = DoubleCheck.provider(ProvideRestApiFactory.create(module, repositoryFactoryProvider));
    virtualKeyRepositoryProvider = DoubleCheck.provider(ProvideVirtualKeyRepositoryFactory.create(module, repositoryFactoryProvider));
    ecuMessageRepositoryProvider = DoubleCheck.provider(ProvideEcuMessageRepositoryFactory.create(module, repositoryFactoryProvider));
    ecuCommandRepositoryProvider = DoubleCheck.provider(ProvideEcuCommandRepositoryFactory.create(module, repositoryFactoryProvider));
    // The BLE client depends on the module alone, so requesting it through kaasBleClient() builds
    // nothing from the network chain.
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
    // The module's mouse method receives the not-implemented synthesis factory, while the rabbit
    // one above receives the vehicle data synthesis factory. Which service each returns is decided
    // inside ApplicationModule.
    mouseSynthesisServiceProvider = DoubleCheck.provider(ProvideMouseVehicleDataControllerFactory.create(module,
        NotImplementedSynthesisServiceFactory.create()));
    // Read only once, by inject(), for the member injection of UpdateClientDevice.
    clientDeviceRepositoryProvider = DoubleCheck.provider(ProvideClientDeviceRepositoryFactory.create(module,
        repositoryFactoryProvider));
  }
  
  /**
   * Returns a new builder; kaasLibraryModule(...) must be called before build().
   */
  public static Builder builder()
  {
    // The no-argument Builder constructor is private, so this goes through the package-visible
    // byte overload.
    return new Builder((byte) 0);
  }
  
  /**
   * Returns a new GetSessionToken on every call, built from the shared singletons.
   */
  private GetSessionToken getGetSessionToken()
  {
    // Called twice per inject(): once for the KAAS field directly and once inside
    // CreateSessionRequestTokenUseCase. The two therefore hold separate GetSessionToken objects
    // over the same executor, push controller and security controller.
    return GetSessionToken_Factory.create(threadExecutorProvider.get(),
        postExecutionThreadProvider.get(), pushControllerProvider.get(), securityControllerProvider.get());
  }
  
  /**
   * Returns a new DisconnectVehicle together with a new SelectedVirtualKeyProvider on every call.
   * Callers therefore never share use case state, only the underlying singletons.
   */
  private DisconnectVehicle getDisconnectVehicle()
  {
    // Called eight times per inject(): directly for the KAAS field, once for SelectVirtualKey, and
    // once inside each of the six CloseSession objects. Each call also builds its own
    // SelectedVirtualKeyProvider. Together with the eleven that inject() builds itself, that makes
    // nineteen key sources per injection.
    return DisconnectVehicle_Factory.create(threadExecutorProvider.get(),
        postExecutionThreadProvider.get(), kaasPreferencesProvider.get(), bleClientProvider.get(),
        new SelectedVirtualKeyProvider(kaasPreferencesProvider.get(), virtualKeyRepositoryProvider.get()));
  }
  
  /**
   * Each call returns a new CloseSession that also holds its own new DisconnectVehicle.
   * inject() calls this several times, so the keys, create, revoke, update and token use
   * cases each receive a separate instance.
   */
  private CloseSession getCloseSession()
  {
    // Counting the direct CloseSession field, inject() calls this six times. One injection thus
    // yields six CloseSession and six nested DisconnectVehicle instances.
    return new CloseSession(threadExecutorProvider.get(), postExecutionThreadProvider.get(),
        securityControllerProvider.get(), virtualKeyRepositoryProvider.get(), kaasPreferencesProvider.get(), sensitivePreferencesProvider.get(),
        ecuMessageRepositoryProvider.get(), ecuCommandRepositoryProvider.get(), getDisconnectVehicle());
  }
  
  @Override
  public final RestApi restClient()
  {
    // The first call builds the pinner, repository config, repository factory and RestApi in turn.
    // Every later call returns that same object, and so does the RestApi passed to OpenSession.
    return restApiProvider.get();
  }
  
  @Override
  public final boolean isUserAuthenticationEnabled()
  {
    // Not cached: the module method runs on every call, so the answer follows whatever the module
    // reports at that moment.
    return ProvideUserAuthenticationEnabledFactory.provideUserAuthenticationEnabled(module);
  }
  
  @Override
  public final KaasBleClient kaasBleClient()
  {
    // Returns the same instance that inject() hands to the connect, scan, connection state, key
    // list, vehicle data, bluetooth and disconnect use cases.
    return bleClientProvider.get();
  }
  
  // Fills every field of the KAAS facade with its use cases and helpers.
  @Override
  public final void inject(com.solraria.kaas.library.KAAS kaas)
  {
    // Calling inject() again on the same KAAS replaces each field with fresh use cases built over
    // the same singletons. Injecting several KAAS objects from one component likewise shares the
    // singletons but no use case.
    KaasMembersInjector.injectKaasPreferences(kaas, kaasPreferencesProvider.get());
    KaasMembersInjector.injectSensitivePreferences(kaas, sensitivePreferencesProvider.get());
    // This GetSessionToken is distinct from the one built for CreateSessionRequestTokenUseCase
    // further down.
    KaasMembersInjector.injectGetSessionRequestToken(kaas, getGetSessionToken());
    // OpenSession gets the executor, the UI thread, both preference stores and the REST client.
    // Each get() here returns a cached singleton, and the first get() of each triggers its build.
    ThreadExecutor openSessionExecutor = threadExecutorProvider.get();
    PostExecutionThread openSessionPostThread = postExecutionThreadProvider.get();
    securityControllerProvider.get();
    KaasPreferences openSessionStorage = kaasPreferencesProvider.get();
    SensitivePreferences openSessionSensitiveStorage = sensitivePreferencesProvider.get();
    RestApi openSessionRestApi = restApiProvider.get();
    // The result is unused, but the context singleton is resolved before the use cases that
    // follow.
    contextProvider.get();
    KaasMembersInjector.injectOpenSession(kaas,
        new OpenSession(openSessionExecutor, openSessionPostThread, openSessionStorage, openSessionSensitiveStorage, openSessionRestApi));
    KaasMembersInjector.injectCloseSession(kaas, getCloseSession());
    // ConnectVehicle receives four helpers built just for it: a key source, a time synchronizer,
    // an ECU message sender and an ECU command receiver.
    ThreadExecutor connectExecutor = threadExecutorProvider.get();
    PostExecutionThread connectPostThread = postExecutionThreadProvider.get();
    KaasPreferences connectStorage = kaasPreferencesProvider.get();
    KaasBleClient connectClient = bleClientProvider.get();
    VirtualKeyRepository connectKeyRepository = virtualKeyRepositoryProvider.get();
    // connectStorage and connectSourceStorage hold the same singleton, as do the two repository
    // locals. They are kept apart only because they fill different constructor positions.
    KaasPreferences connectSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository connectSourceRepository = virtualKeyRepositoryProvider.get();
    // A new SelectedVirtualKeyProvider is built for each use case. Only the storage and repository
    // behind it are shared.
    SelectedVirtualKeyProvider connectKeySource = new SelectedVirtualKeyProvider(connectSourceStorage,
        connectSourceRepository);
    // A new TimeSynchronizer is created for each inject() call, backed by the shared context and
    // RTC sync repository.
    TimeSynchronizer connectTimeSynchronizer = new TimeSynchronizer(contextProvider.get(),
        rtcSyncRepositoryProvider.get());
    SecurityController connectSecurityController = securityControllerProvider.get();
    // A new sender around the shared ECU message repository. The receiver passed below is also new
    // and wraps the shared ECU command repository.
    EcuMessageSender connectEcuMessageSender = new EcuMessageSender(ecuMessageRepositoryProvider.get());
    EcuCommandRepository connectEcuCommandRepository = ecuCommandRepositoryProvider.get();
    KaasMembersInjector.injectConnectVehicle(kaas,
        ConnectVehicleFactory.newInstance(connectExecutor, connectPostThread, connectStorage, connectClient,
        connectKeyRepository, connectKeySource, connectTimeSynchronizer, connectSecurityController, connectEcuMessageSender,
        new EcuCommandReceiver(connectEcuCommandRepository)));
    // ScanVehicle gets neither a security controller nor a repository of its own; the virtual key
    // repository reaches it only through its SelectedVirtualKeyProvider.
    ThreadExecutor scanExecutor = threadExecutorProvider.get();
    PostExecutionThread scanPostThread = postExecutionThreadProvider.get();
    KaasPreferences scanStorage = kaasPreferencesProvider.get();
    KaasBleClient scanClient = bleClientProvider.get();
    KaasPreferences scanSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository scanSourceRepository = virtualKeyRepositoryProvider.get();
    KaasMembersInjector.injectScanVehicle(kaas,
        ScanVehicle_Factory.newInstance(scanExecutor, scanPostThread, scanStorage, scanClient,
        new SelectedVirtualKeyProvider(scanSourceStorage, scanSourceRepository)));
    ThreadExecutor stateChangesExecutor = threadExecutorProvider.get();
    PostExecutionThread stateChangesPostThread = postExecutionThreadProvider.get();
    KaasPreferences stateChangesStorage = kaasPreferencesProvider.get();
    KaasPreferences stateChangesSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository stateChangesSourceRepository = virtualKeyRepositoryProvider.get();
    SelectedVirtualKeyProvider stateChangesKeySource = new SelectedVirtualKeyProvider(stateChangesSourceStorage,
        stateChangesSourceRepository);
    KaasBleClient stateChangesClient = bleClientProvider.get();
    KaasMembersInjector.injectConnectionStateChanged(kaas,
        new ObserveConnectionStateUseCase(stateChangesExecutor, stateChangesPostThread, stateChangesStorage, stateChangesKeySource, stateChangesClient));
    // GetConnectionState takes the same inputs, in the same order, as
    // ObserveConnectionStateUseCase above: executor, UI thread, preferences, key source, BLE
    // client. Each still gets its own key source.
    ThreadExecutor connectedExecutor = threadExecutorProvider.get();
    PostExecutionThread connectedPostThread = postExecutionThreadProvider.get();
    KaasPreferences connectedStorage = kaasPreferencesProvider.get();
    KaasPreferences connectedSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository connectedSourceRepository = virtualKeyRepositoryProvider.get();
    SelectedVirtualKeyProvider connectedKeySource = new SelectedVirtualKeyProvider(connectedSourceStorage,
        connectedSourceRepository);
    KaasBleClient connectedClient = bleClientProvider.get();
    KaasMembersInjector.injectConnectionState(kaas,
        new GetConnectionState(connectedExecutor, connectedPostThread, connectedStorage, connectedKeySource, connectedClient));
    // GetVirtualKeys takes ten arguments, including a CloseSession with its own DisconnectVehicle
    // and a separate key source. One injection therefore builds two SelectedVirtualKeyProvider
    // objects for this use case alone.
    ThreadExecutor keysExecutor = threadExecutorProvider.get();
    PostExecutionThread keysPostThread = postExecutionThreadProvider.get();
    SecurityController keysSecurityController = securityControllerProvider.get();
    KaasPreferences keysStorage = kaasPreferencesProvider.get();
    VirtualKeyMapper keysMapper = virtualKeyMapperProvider.get();
    VirtualKeyRepository keysRepository = virtualKeyRepositoryProvider.get();
    EcuMessageRepository keysEcuMessageRepository = ecuMessageRepositoryProvider.get();
    CloseSession keysCloseSession = getCloseSession();
    KaasPreferences keysSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository keysSourceRepository = virtualKeyRepositoryProvider.get();
    SelectedVirtualKeyProvider keysKeySource = new SelectedVirtualKeyProvider(keysSourceStorage,
        keysSourceRepository);
    KaasBleClient keysClient = bleClientProvider.get();
    KaasMembersInjector.injectGetVirtualKeys(kaas,
        new GetVirtualKeys(keysExecutor, keysPostThread, keysSecurityController, keysStorage, keysMapper,
        keysRepository, keysEcuMessageRepository, keysCloseSession, keysKeySource, keysClient));
    // GetSelectedVirtualKey reads through its key source and mapper only; it gets no BLE client
    // and no repository directly.
    ThreadExecutor selectedExecutor = threadExecutorProvider.get();
    PostExecutionThread selectedPostThread = postExecutionThreadProvider.get();
    KaasPreferences selectedStorage = kaasPreferencesProvider.get();
    VirtualKeyMapper selectedMapper = virtualKeyMapperProvider.get();
    KaasPreferences selectedSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository selectedSourceRepository = virtualKeyRepositoryProvider.get();
    SelectedVirtualKeyProvider selectedKeySource = new SelectedVirtualKeyProvider(selectedSourceStorage,
        selectedSourceRepository);
    KaasMembersInjector.injectGetSelectedVirtualKey(kaas,
        new GetSelectedVirtualKey(selectedExecutor, selectedPostThread, selectedStorage, selectedMapper, selectedKeySource));
    // SelectVirtualKey holds a DisconnectVehicle but no CloseSession, unlike the create, revoke
    // and update use cases below.
    ThreadExecutor selectExecutor = threadExecutorProvider.get();
    PostExecutionThread selectPostThread = postExecutionThreadProvider.get();
    KaasPreferences selectStorage = kaasPreferencesProvider.get();
    VirtualKeyMapper selectMapper = virtualKeyMapperProvider.get();
    VirtualKeyRepository selectRepository = virtualKeyRepositoryProvider.get();
    DisconnectVehicle selectDisconnectVehicle = getDisconnectVehicle();
    KaasMembersInjector.injectSelectVirtualKey(kaas,
        new SelectVirtualKey(selectExecutor, selectPostThread, selectStorage, selectMapper, selectRepository, selectDisconnectVehicle));
    // SendCommand gets the security controller and a key source, but neither the BLE client nor
    // the ECU repositories.
    ThreadExecutor commandExecutor = threadExecutorProvider.get();
    PostExecutionThread commandPostThread = postExecutionThreadProvider.get();
    KaasPreferences commandStorage = kaasPreferencesProvider.get();
    KaasPreferences commandSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository commandSourceRepository = virtualKeyRepositoryProvider.get();
    SelectedVirtualKeyProvider commandKeySource = new SelectedVirtualKeyProvider(commandSourceStorage,
        commandSourceRepository);
    SecurityController commandSecurityController = securityControllerProvider.get();
    KaasMembersInjector.injectSendCommand(kaas,
        new SendCommand(commandExecutor, commandPostThread, commandStorage, commandKeySource, commandSecurityController));
    // Create, revoke and update each build a fresh CloseSession. Of the three, only revoke takes
    // no VirtualKeyMapper.
    ThreadExecutor createExecutor = threadExecutorProvider.get();
    PostExecutionThread createPostThread = postExecutionThreadProvider.get();
    KaasPreferences createStorage = kaasPreferencesProvider.get();
    VirtualKeyMapper createMapper = virtualKeyMapperProvider.get();
    VirtualKeyRepository createRepository = virtualKeyRepositoryProvider.get();
    CloseSession createCloseSession = getCloseSession();
    KaasMembersInjector.injectCreateVirtualKey(kaas,
        new CreateVirtualKey(createExecutor, createPostThread, createStorage, createMapper, createRepository, createCloseSession));
    ThreadExecutor revokeExecutor = threadExecutorProvider.get();
    PostExecutionThread revokePostThread = postExecutionThreadProvider.get();
    KaasPreferences revokeStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository revokeRepository = virtualKeyRepositoryProvider.get();
    CloseSession revokeCloseSession = getCloseSession();
    KaasMembersInjector.injectRevokeVirtualKey(kaas,
        new RevokeVirtualKey(revokeExecutor, revokePostThread, revokeStorage, revokeRepository, revokeCloseSession));
    ThreadExecutor updateExecutor = threadExecutorProvider.get();
    PostExecutionThread updatePostThread = postExecutionThreadProvider.get();
    KaasPreferences updateStorage = kaasPreferencesProvider.get();
    VirtualKeyMapper updateMapper = virtualKeyMapperProvider.get();
    VirtualKeyRepository updateRepository = virtualKeyRepositoryProvider.get();
    CloseSession updateCloseSession = getCloseSession();
    KaasMembersInjector.injectUpdateVirtualKey(kaas,
        new UpdateVirtualKey(updateExecutor, updatePostThread, updateStorage, updateMapper, updateRepository, updateCloseSession));
    // ReadVehicleData is the only one of the four data use cases built without KaasPreferences as
    // a direct argument; the preferences reach it only through its key source.
    ThreadExecutor readExecutor = threadExecutorProvider.get();
    PostExecutionThread readPostThread = postExecutionThreadProvider.get();
    KaasBleClient readClient = bleClientProvider.get();
    KaasPreferences readSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository readSourceRepository = virtualKeyRepositoryProvider.get();
    // The next four BLE use cases all receive the same rabbit and mouse synthesis service
    // singletons, always in the order rabbit then mouse.
    KaasMembersInjector.injectReadRawVehicleData(kaas,
        ReadVehicleData_Factory.newInstance(readExecutor, readPostThread, readClient,
        new SelectedVirtualKeyProvider(readSourceStorage, readSourceRepository), rabbitSynthesisServiceProvider.get(),
        mouseSynthesisServiceProvider.get()));
    // GetVehicleData, DiscoverVehicleData and ObserveVehicleData share one argument shape:
    // executor, UI thread, preferences, BLE client, key source, then the rabbit and mouse
    // services.
    ThreadExecutor vehicleDataExecutor = threadExecutorProvider.get();
    PostExecutionThread vehicleDataPostThread = postExecutionThreadProvider.get();
    KaasPreferences vehicleDataStorage = kaasPreferencesProvider.get();
    KaasBleClient vehicleDataClient = bleClientProvider.get();
    KaasPreferences vehicleDataSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository vehicleDataSourceRepository = virtualKeyRepositoryProvider.get();
    KaasMembersInjector.injectGetVehicleData(kaas,
        GetVehicleDataUseCaseFactory.newInstance(vehicleDataExecutor, vehicleDataPostThread, vehicleDataStorage, vehicleDataClient,
        new SelectedVirtualKeyProvider(vehicleDataSourceStorage, vehicleDataSourceRepository), rabbitSynthesisServiceProvider.get(),
        mouseSynthesisServiceProvider.get()));
    ThreadExecutor discoverExecutor = threadExecutorProvider.get();
    PostExecutionThread discoverPostThread = postExecutionThreadProvider.get();
    KaasPreferences discoverStorage = kaasPreferencesProvider.get();
    KaasBleClient discoverClient = bleClientProvider.get();
    KaasPreferences discoverSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository discoverSourceRepository = virtualKeyRepositoryProvider.get();
    KaasMembersInjector.injectDiscoverVehicleData(kaas,
        DiscoverVehicleData_Factory.newInstance(discoverExecutor, discoverPostThread, discoverStorage, discoverClient,
        new SelectedVirtualKeyProvider(discoverSourceStorage, discoverSourceRepository), rabbitSynthesisServiceProvider.get(),
        mouseSynthesisServiceProvider.get()));
    ThreadExecutor dataChangesExecutor = threadExecutorProvider.get();
    PostExecutionThread dataChangesPostThread = postExecutionThreadProvider.get();
    KaasPreferences dataChangesStorage = kaasPreferencesProvider.get();
    KaasBleClient dataChangesClient = bleClientProvider.get();
    KaasPreferences dataChangesSourceStorage = kaasPreferencesProvider.get();
    VirtualKeyRepository dataChangesSourceRepository = virtualKeyRepositoryProvider.get();
    KaasMembersInjector.injectVehicleDataChanged(kaas,
        ObserveVehicleDataUseCase_Factory.newInstance(dataChangesExecutor, dataChangesPostThread, dataChangesStorage, dataChangesClient,
        new SelectedVirtualKeyProvider(dataChangesSourceStorage, dataChangesSourceRepository), rabbitSynthesisServiceProvider.get(),
        mouseSynthesisServiceProvider.get()));
    // Both its CloseSession and its GetSessionToken are new, so this use case shares neither with
    // the KAAS fields set earlier in inject().
    ThreadExecutor tokenExecutor = threadExecutorProvider.get();
    PostExecutionThread tokenPostThread = postExecutionThreadProvider.get();
    CloseSession tokenCloseSession = getCloseSession();
    GetSessionToken tokenGetSessionToken = getGetSessionToken();
    KaasMembersInjector.injectCreateSessionRequestToken(kaas,
        new CreateSessionRequestTokenUseCase(tokenExecutor, tokenPostThread, tokenCloseSession, tokenGetSessionToken));
    // ObserveBluetoothStateUseCase needs no key source. Besides the two threads, it takes only the
    // preferences and the BLE client.
    ThreadExecutor bluetoothExecutor = threadExecutorProvider.get();
    PostExecutionThread bluetoothPostThread = postExecutionThreadProvider.get();
    KaasPreferences bluetoothStorage = kaasPreferencesProvider.get();
    KaasBleClient bluetoothClient = bleClientProvider.get();
    KaasMembersInjector.injectBluetoothStateChanged(kaas,
        new ObserveBluetoothStateUseCase(bluetoothExecutor, bluetoothPostThread, bluetoothStorage, bluetoothClient));
    // This DisconnectVehicle is separate from the one in SelectVirtualKey and from those nested in
    // each CloseSession.
    KaasMembersInjector.injectDisconnectVehicle(kaas, getDisconnectVehicle());
    // UpdateClientDevice receives its repository through member injection after construction.
    // Until the next line runs, its clientDeviceRepository is not set.
    UpdateClientDevice updateClientDevice = UpdateClientDevice_Factory.newInstance(threadExecutorProvider.get(), postExecutionThreadProvider.get());
    UpdateClientDevice_MembersInjector.injectRepository(updateClientDevice, clientDeviceRepositoryProvider.get());
    // Handed to KAAS only after the repository is set, so KAAS never holds an UpdateClientDevice
    // without one.
    KaasMembersInjector.injectUpdateClientDevice(kaas, updateClientDevice);
  }
  
  /**
   * Holds the module between kaasLibraryModule(...) and build(). Calling kaasLibraryModule again
   * replaces the module, and build() may be called more than once.
   */
  public static final class Builder
  {
    private ApplicationModule module;
    
    /**
     * Used by builder(). The byte only selects this overload, which forwards to the private
     * constructor.
     */
    Builder(byte marker)
    {
      this();
    }
    
    private Builder() {}
    
    public final Builder kaasLibraryModule(ApplicationModule module)
    {
      // A null module throws NullPointerException here, at once, rather than surfacing later in
      // build().
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
    
    /**
     * Throws if kaasLibraryModule(...) was never called. Each call creates a separate component with
     * its own set of singletons.
     */
    public final KaasLibraryComponent build()
    {
      // Throws IllegalStateException naming ApplicationModule when no module was given.
      Preconditions.checkBuilderRequirement(module, ApplicationModule.class);
      return new DaggerKaasLibraryComponent(module, (byte) 0);
    }
  }
}
