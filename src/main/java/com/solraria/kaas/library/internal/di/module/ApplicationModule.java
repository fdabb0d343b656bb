/*
 * Wires the library's object graph. The Application backs the Android-facing providers. The
 * repository factory is configured once with timeouts, logging and certificate pins, and then
 * hands out each repository and the REST API. Other providers bind library interfaces to their
 * default implementations. Data flows from certificate pinner to config to the initialised factory
 * to each repository, so each repository provider depends on provideRepositoryFactory having run
 * init first. Every provider is a singleton except provideUserAuthenticationEnabled.
 */
package com.solraria.kaas.library.internal.di.module;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.library.DefaultLibraryState;
import com.solraria.kaas.library.internal.processing.common.DefaultProcessor;
import com.solraria.kaas.library.internal.processing.common.Processor;
import com.solraria.kaas.library.internal.synthesis.NotImplementedSynthesisService;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisService;
import com.solraria.kaas.library.preferences.BasePreferences;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.preferences.SensitivePreferences;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.service.DefaultLibraryService;
import com.solraria.kaas.library.service.LibraryService;
import com.solraria.kaas.library.service.LibraryState;
import com.polidea.rxandroidble2.RxBleClient;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Dagger module that supplies application-wide objects built from the Application, PushController
 * and user authentication flag passed in at construction.
 */
@Module
public class ApplicationModule {

    /**
     * The three arguments are stored as given and read by the providers below; none is checked
     * here.
     */
    public ApplicationModule(Application application, PushController pushController, boolean isUserAuthenticationEnabled) {
        this.application = application;
        this.pushController = pushController;
        this.userAuthenticationEnabled = isUserAuthenticationEnabled;
    }

    @Provides
    @Singleton
    SecurityController provideSecurityController(SecurityFactory.Config config) {
        // The controller comes from the SecurityFactory singleton using the config provided below,
        // so it is built with the 5 second TLS handshake timeout.
        return SecurityFactory.INSTANCE.getSecurityController(config);
    }

    @Provides
    @Singleton
    SecurityFactory.Config provideSecurityConfig() {
        return new SecurityFactory.Config(application)
                .setTlsHandshakeTimeout(5, TimeUnit.SECONDS);
    }

    /**
     * Two separate BLE clients are built from the same Application: the library's own
     * KaasBleClient and a plain RxBleClient.
     */
    @Provides
    @Singleton
    KaasBleClient provideBleClient() {
        return KaasBleClient.create(application);
    }

    @Provides
    @Singleton
    PushController providePushController() {
        // Returns the controller passed to the constructor; the module never builds one itself.
        return pushController;
    }

    @Provides
    @Singleton
    RxBleClient provideRxBleClient() {
        return RxBleClient.create(application);
    }

    @Provides
    @Singleton
    Context provideContext() {
        // The Application is the Context binding, so any injected Context is the application
        // context.
        return application;
    }

    @Provides
    @Singleton
    com.solraria.kaas.core.repository.VirtualKeyRepository provideVirtualKeyRepository(
            com.solraria.kaas.core.repository.RepositoryFactory repositoryFactory) {
        // Taking RepositoryFactory as a parameter makes Dagger run provideRepositoryFactory, and
        // with it the init call, before this getter is used.
        return repositoryFactory.getVirtualKeyRepository();
    }

    @Provides
    @Singleton
    com.solraria.kaas.core.repository.RepositoryFactory.Config provideRepositoryConfig(
            com.solraria.kaas.core.repository.CertificatePinner certificatePinner) {

        // HTTP logging is set to BODY in a debuggable build only, and each call gets a 15 second
        // overall timeout.
        boolean debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The pinner passed in is attached to the config that later initialises the repository
        // factory.
        return new com.solraria.kaas.core.repository.RepositoryFactory.Config(application)
                .setHttpLoggingLevel(debuggable ? com.solraria.kaas.core.repository.HttpLogLevel.BODY
                        : com.solraria.kaas.core.repository.HttpLogLevel.NONE)
                .setCallTimeout(15, TimeUnit.SECONDS)
                .addCertificatePinner(certificatePinner);
    }

    @Provides
    @Singleton
    com.solraria.kaas.core.repository.CertificatePinner provideCertificatePinner() {
        // Registers two sha256 pins under a single host name.
        return new com.solraria.kaas.core.repository.CertificatePinner.Builder()
                .add("keyservice.example", "sha256/NrE5cYNe9ufBNH/MLZISXTYxFLQNZHUNpMTlA3K62bs=")
                .add("keyservice.example", "sha256/dGXZHtkBqCWnoPftHtXQfY8z9BmO2Uc8mF37Vr2nBU0=")
                .build();
    }

    @Provides
    @Singleton
    com.solraria.kaas.core.repository.RepositoryFactory provideRepositoryFactory(com.solraria.kaas.core.repository.RepositoryFactory.Config config) {
        // INSTANCE is shared, so init changes state that any other holder of INSTANCE also sees.
        // Under singleton scope this provider runs init at most once per component.
        com.solraria.kaas.core.repository.RepositoryFactory repositoryFactory = com.solraria.kaas.core.repository.RepositoryFactory.INSTANCE;
        repositoryFactory.init(config);
        return repositoryFactory;
    }

    @Provides
    @Singleton
    com.solraria.kaas.core.repository.EcuMessageRepository provideEcuMessageRepository(
            com.solraria.kaas.core.repository.RepositoryFactory repositoryFactory) {
        return repositoryFactory.getEcuMessageRepository();
    }

    @Provides
    @Singleton
    com.solraria.kaas.core.repository.EcuCommandRepository provideEcuCommandRepository(
            com.solraria.kaas.core.repository.RepositoryFactory repositoryFactory) {
        return repositoryFactory.getEcuCommandRepository();
    }

    @Provides
    @Singleton
    com.solraria.kaas.core.repository.ClientDeviceRepository provideClientDeviceRepository(
            com.solraria.kaas.core.repository.RepositoryFactory repositoryFactory) {
        return repositoryFactory.getClientDeviceRepository();
    }

    @Provides
    @Singleton
    com.solraria.kaas.core.repository.RtcSyncRepository provideRtcSyncRepository(
            com.solraria.kaas.core.repository.RepositoryFactory repositoryFactory) {
        return repositoryFactory.getRtcSyncRepository();
    }

    @Provides
    @Singleton
    com.solraria.kaas.core.repository.net.RestApi provideRestApi(
            com.solraria.kaas.core.repository.RepositoryFactory repositoryFactory) {
        return repositoryFactory.getRestApi();
    }

    @Provides
    boolean provideUserAuthenticationEnabled() {
        // Unscoped, but it only returns a final field, so every injection sees the constructor's
        // value.
        return userAuthenticationEnabled;
    }

    @Provides
    @Singleton
    LibraryService provideLibraryService(DefaultLibraryService libraryService) {
        // Binds the LibraryService interface to DefaultLibraryService, which Dagger must be able
        // to build from its own binding.
        return libraryService;
    }

    @Provides
    @Singleton
    Processor provideProcessor(DefaultProcessor processor) {
        // Code asking for Processor receives the DefaultProcessor singleton.
        return processor;
    }

    /**
     * The name qualifier tells this binding apart from the other SynthesisService binding,
     * and injection sites must use the same name.
     */
    @Provides
    @Singleton
    @Named("RabbitVehicleDataController")
    SynthesisService provideRabbitVehicleDataController(VehicleDataSynthesisService controller) {
        return controller;
    }

    @Provides
    @Singleton
    LibraryState provideLibraryState(DefaultLibraryState libraryState) {
        // Binds the LibraryState interface to the DefaultLibraryState singleton.
        return libraryState;
    }

    @Provides
    @Singleton
    BasePreferences provideStorage(KaasPreferences storage) {
        // Exposes KaasPreferences under the BasePreferences type.
        return storage;
    }

    /**
     * This provides the same BasePreferences type as provideStorage with no qualifier, so Dagger rejects
     * the graph as a duplicate binding.
     */
    @Provides
    @Singleton
    BasePreferences provideSecondaryStorage(SensitivePreferences storage) {
        return storage;
    }

    @Provides
    @Singleton
    @Named("MouseVehicleDataController")
    SynthesisService provideMouseVehicleDataController(NotImplementedSynthesisService controller) {
        return controller;
    }

    /**
     * Set once in the constructor and only read afterwards.
     */
    private final Application application;
    private final PushController pushController;
    private final boolean userAuthenticationEnabled;

}
