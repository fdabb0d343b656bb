/*
 * Declares the repository graph's bindings. The constructor captures the caller's settings and
 * exposes them as plain or @Named values, and provideDatabase builds and registers the Room
 * database. The remaining methods bind each concrete data, cache and network class to its
 * interface. The factories in this package call these methods to resolve each binding, and methods
 * marked @Singleton are meant to yield one instance per component.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import android.content.Context;

import androidx.room.Room;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.cache.VirtualKeyCache;
import com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl;
import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl;
import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.RestApiClient;

import dagger.Module;
import dagger.Provides;

import java.util.Arrays;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

@Module
public class RepositoryModule {

    /**
     * Only provideDatabase reads the context, to open the Room database.
     */
    private final Context context;
    private final int retryNumber;
    private final long timeout;
    private final HttpLogLevel logLevel;
    private final CertificatePinner certificatePinner;
    private final List<Throwable> errors;

    public RepositoryModule(Context context,
                            HttpLogLevel logLevel,
                            int retryNumber,
                            Throwable[] errors,
                            long timeout,
                            CertificatePinner certificatePinner) {
        this.context = context;
        this.retryNumber = retryNumber;
        this.timeout = timeout;
        this.logLevel = logLevel;
        this.certificatePinner = certificatePinner;
        // Arrays.asList wraps the array without copying. The list is fixed-size and later writes
        // to the caller's array show through it. A null array throws NullPointerException here,
        // while an empty one gives an empty list.
        this.errors = Arrays.asList(errors);
    }

    /**
     * Consumers must request this long with the same "timeout_call" qualifier. The raw value
     * passes through with no unit conversion or range check.
     */
    @Named("timeout_call")
    @Provides
    long provideTimeoutCall() {
        return timeout;
    }

    /**
     * Consumers must request this value with the "retry_number" qualifier. Zero or negative counts
     * are not rejected here.
     */
    @Named("retry_number")
    @Provides
    int provideRetryNumber() {
        return retryNumber;
    }

    @Provides
    List<Throwable> provideErrors() {
        return errors;
    }

    @Provides
    HttpLogLevel provideLogLevel() {
        return logLevel;
    }

    @Provides
    CertificatePinner provideCertificatePinner() {
        return certificatePinner;
    }

    /**
     * Builds the database file "kaas-repository" and applies the version 7 to 8 and 8 to 9
     * migrations. With fallbackToDestructiveMigration, any other version change drops and
     * recreates the tables, losing stored data.
     */
    @Singleton
    @Provides
    RepositoryDatabase provideDatabase() {
        RepositoryDatabase database = Room.databaseBuilder(
                context,
                RepositoryDatabase.class, "kaas-repository")
                .addMigrations(
                        RepositoryDatabase.ECU_MESSAGE_MIGRATION_7_8,
                        RepositoryDatabase.VIRTUAL_KEY_MIGRATION_8_9)
                .fallbackToDestructiveMigration()
                .build();

        // The database is registered before returning so that code reading
        // RepositoryDatabaseInstance sees the same database this binding hands out. Each call
        // re-registers the newly built instance.
        RepositoryDatabaseInstance.INSTANCE.init(database);

        return database;
    }

    /**
     * This and each binding below return their argument unchanged, so callers of the interface
     * receive the concrete class named in the parameter. Swapping an implementation only means
     * changing that parameter type.
     */
    @Singleton
    @Provides
    protected RtcSyncRepository provideRtcSyncRepository(RtcSyncDataRepository rtcSyncRepository) {
        return rtcSyncRepository;
    }

    @Singleton
    @Provides
    EcuCommandCache provideEcuCommandCache(EcuCommandCacheImpl ecuCommandCache) {
        return ecuCommandCache;
    }

    @Singleton
    @Provides
    ClientDeviceRepository provideClientDeviceRepository(ClientDeviceDataRepository clientDeviceRepository) {
        return clientDeviceRepository;
    }

    @Singleton
    @Provides
    VirtualKeyRepository provideVirtualKeyRepository(VirtualKeyDataRepository virtualKeyRepository) {
        return virtualKeyRepository;
    }

    @Singleton
    @Provides
    protected VirtualKeyCache provideVirtualKeyCache(VirtualKeyCacheImpl virtualKeyCache) {
        return virtualKeyCache;
    }

    @Singleton
    @Provides
    RestApi provideRestApi(RestApiClient restApi) {
        return restApi;
    }

    @Singleton
    @Provides
    EcuMessageCache provideEcuMessageCache(EcuMessageCacheImpl ecuMessageCache) {
        return ecuMessageCache;
    }

    @Singleton
    @Provides
    protected EcuCommandRepository provideEcuCommandRepository(EcuCommandDataRepository ecuCommandRepository) {
        return ecuCommandRepository;
    }

    @Singleton
    @Provides
    protected EcuMessageRepository provideEcuMessageRepository(EcuMessageDataRepository ecuMessageRepository) {
        return ecuMessageRepository;
    }
}
