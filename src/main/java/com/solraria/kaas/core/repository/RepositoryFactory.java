package com.solraria.kaas.core.repository;

import android.content.Context;

import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.internal.di.RepositoryComponentHolder;
import com.solraria.kaas.core.repository.net.RestApi;

import static dagger.internal.Preconditions.checkNotNull;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Enum singleton that holds the process-wide repositories, filled by injection in init.
 */
@SuppressWarnings("unused")
public enum RepositoryFactory {
    INSTANCE;

    @Inject
    ClientDeviceDataRepository clientDeviceRepository;
    @Inject
    EcuCommandRepository ecuCommandRepository;
    @Inject
    EcuMessageRepository ecuMessageRepository;
    @Inject
    RtcSyncRepository rtcSyncRepository;
    @Inject
    VirtualKeyRepository virtualKeyRepository;
    @Inject
    RestApi restApi;

    AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Uses the default Config: no retries, a 10 s timeout, no HTTP logging and no pins.
     */
    public final void init(Context appContext) {
        init(new RepositoryFactory.Config(appContext));
    }

    /**
     * This method will configure the library creating the dependency graph and configuring the
     * different parts of the communication.
     *
     * @param config configuration to be set. Please see {@link RepositoryFactory.Config} to see the default values
     */
    public final void init(Config config) {
        // Only the first call configures the dependency graph. Later calls are ignored, even when
        // they pass a different Config.
        synchronized (this) {
            // The flag is set before injection runs. If configure or inject throws, later calls
            // still skip initialisation and the getters keep throwing.
            if (!initialized.getAndSet(true)) {
                RepositoryComponentHolder.initialize(config.context, config.httpLogLevel
                        , config.retryNumber, config.throwableClasses, config.callTimeout, config.certificatePinner);
                RepositoryComponentHolder.getComponent().inject(this);
            }
        }
    }

    /**
     * Each getter throws until init has injected its field.
     */
    public final ClientDeviceDataRepository getClientDeviceRepository() {
        if (clientDeviceRepository == null) {
            throw new IllegalStateException("Call RepositoryFactory#init() first");
        }
        return clientDeviceRepository;
    }

    public final EcuCommandRepository getEcuCommandRepository() {
        if (ecuCommandRepository == null) {
            throw new IllegalStateException("Call RepositoryFactory#init() first");
        }
        return ecuCommandRepository;
    }

    public final EcuMessageRepository getEcuMessageRepository() {
        if (ecuMessageRepository == null) {
            throw new IllegalStateException("Call RepositoryFactory#init() first");
        }
        return ecuMessageRepository;
    }

    public final RtcSyncRepository getRtcSyncRepository() {
        if (rtcSyncRepository == null) {
            throw new IllegalStateException("Call RepositoryFactory#init() first");
        }
        return rtcSyncRepository;
    }

    public final VirtualKeyRepository getVirtualKeyRepository() {
        if (virtualKeyRepository == null) {
            throw new IllegalStateException("Call RepositoryFactory#init() first");
        }
        return virtualKeyRepository;
    }

    public final RestApi getRestApi() {
        if (restApi == null) {
            throw new IllegalStateException("Call RepositoryFactory#init() first");
        }
        return restApi;
    }

    public static class Config {
        private final Context context;
        private int retryNumber = 0;
        /**
         * Stored in milliseconds. The default is 10 seconds.
         */
        private long callTimeout = 10 * 1000;
        private HttpLogLevel httpLogLevel = HttpLogLevel.NONE;
        private CertificatePinner certificatePinner;
        /**
         * Empty by default. It is replaced only when setRetryStrategy receives at least one
         * throwable.
         */
        private Throwable[] throwableClasses;

        /**
         * @param context a valid android context
         */
        public Config(Context context) {
            this.context = checkNotNull(context, "Application cannot be null");
            certificatePinner = new CertificatePinner.Builder().build();
            throwableClasses = new Throwable[0];
        }

        /**
         * Method to set the retry strategy of the SDK
         *
         * @param numberOfRetries Number of retries from 0 to 4
         * @param throwables      Throwable classes to control the retries.
         * @return the configuration to go through the builder pattern
         */
        @SuppressWarnings("WeakerAccess")
        public Config setRetryStrategy(int numberOfRetries, Throwable... throwables) {
            // Allows 0 to 4 retries inclusive. Calling with no throwables keeps the earlier list
            // but still updates the count.
            if (numberOfRetries < 0 || numberOfRetries > 4) {
                throw new IllegalArgumentException("The retry value should be between 0 and 4");
            }
            retryNumber = numberOfRetries;
            if (throwables.length != 0) {
                for (Throwable t : throwables) {
                    checkNotNull(t, "Invalid null throwable");
                }
                this.throwableClasses = throwables;
            }
            return this;
        }

        /**
         * Method to set the timeout for the network
         *
         * @param timeout  the timeout's value
         * @param timeUnit the timeout's unit
         * @return the configuration to go through the builder pattern
         */
        @SuppressWarnings({"WeakerAccess", "ConstantConditions"})
        public Config setCallTimeout(int timeout, TimeUnit timeUnit) {
            checkNotNull(timeUnit, "TimeUnit cannot be null");
            // Checks the limit in whole seconds, so sub-second parts are cut off: 60999 ms passes
            // as 60 s. It is then stored in full milliseconds.
            if (timeUnit.toSeconds(timeout) < 0 || timeUnit.toSeconds(timeout) > 60) {
                throw new IllegalArgumentException("The timeout value should be between 0 and 60 seconds");
            }
            callTimeout = timeUnit.toMillis(timeout);
            return this;
        }

        /**
         * Method to set the logging level for the SDK
         *
         * @param httpLogLevel the level to be set
         * @return the configuration to go through the builder pattern
         */
        @SuppressWarnings("WeakerAccess")
        public Config setHttpLoggingLevel(HttpLogLevel httpLogLevel) {
            this.httpLogLevel = checkNotNull(httpLogLevel, "Log level cannot be null");
            return this;
        }
        
        /**
         * Replaces the default empty pinner rather than merging with it.
         */
        public Config addCertificatePinner(CertificatePinner certificatePinner) {
            this.certificatePinner = checkNotNull(certificatePinner, "Certificate Pinner cannot be null");
            return this;
        }
    }
}
