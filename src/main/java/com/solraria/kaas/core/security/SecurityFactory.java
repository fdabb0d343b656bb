/*
 * Provides one process-wide SecurityController through an enum singleton. Either accessor
 * initialises SecurityComponentHolder with a keyguard validity in seconds, then builds an
 * EcuSecurityController from a Config. The Config's chained setters validate and store TLS
 * handshake timing, the retry strategy, the keyguard validity and the key-pair-in-RAM duration.
 * Only the first call creates the controller; later calls, through either overload, return that
 * instance and ignore their arguments.
 */
package com.solraria.kaas.core.security;

import android.content.Context;

import androidx.annotation.NonNull;

import com.solraria.kaas.core.security.data.provider.SecurityComponentHolder;
import com.solraria.kaas.core.security.provider.EcuSecurityController;

import java.util.concurrent.TimeUnit;

/**
 * The single enum constant holds the lazily created controller shared by every caller of either
 * overload.
 */
public enum SecurityFactory {

    INSTANCE;

    private volatile SecurityController securityController;

    @NonNull
    public final SecurityController getSecurityController(@NonNull Context context) {
        // Double-checked lock: the outer check skips locking once the controller is set. The field
        // is volatile, so the outer check sees only a fully built controller.
        if (securityController == null) {
            synchronized (this) {
                if (securityController == null) {
                    // The holder is initialised before the controller is built, with the default
                    // 60-second validity, since no Config was supplied.
                    SecurityComponentHolder.init(context, Config.DEFAULT_KEYGUARD_VALIDITY);
                    securityController = createController(new Config(context));
                }
            }
        }
        return securityController;
    }

    /**
     * Same lazy creation, but the holder gets the Config's validity converted to seconds; a Config
     * passed after the controller exists has no effect.
     */
    @NonNull
    public final SecurityController getSecurityController(@NonNull Config config) {
        if (securityController == null) {
            synchronized (this) {
                if (securityController == null) {
                    SecurityComponentHolder.init(config.context, config.getKeyguardValidity());
                    securityController = createController(config);
                }
            }
        }
        return securityController;
    }

    private SecurityController createController(@NonNull Config config) {
        return createKeystoreController(config);
    }

    /**
     * Passes the TLS and key-pair settings through unchanged; keyguard validity is not among them
     * and reaches only SecurityComponentHolder.
     */
    private SecurityController createKeystoreController(@NonNull Config config) {
        return new EcuSecurityController(
                config.context,
                config.tlsHandshakeTimeoutValue,
                config.tlsHandshakeTimeoutUnit,
                config.tlsHandshakeRetryNumber,
                config.tlsHandshakeRetryDelayValue,
                config.tlsHandshakeRetryDelayUnit,
                config.keyPairInRamDurationValue,
                config.keyPairInRamDurationUnit
        );
    }

    public static class Config {

        private final static int DEFAULT_KEYGUARD_VALIDITY = 60;
        private final Context context;

        /**
         * Defaults: a 5-second handshake timeout, no retries with zero delay, and a key-pair RAM
         * duration of 0 seconds until a setter replaces them.
         */
        private int tlsHandshakeTimeoutValue = 5;
        private TimeUnit tlsHandshakeTimeoutUnit = TimeUnit.SECONDS;

        private int tlsHandshakeRetryNumber = 0;
        private int tlsHandshakeRetryDelayValue = 0;
        private TimeUnit tlsHandshakeRetryDelayUnit = TimeUnit.MILLISECONDS;

        private TimeUnit keyguardValidityUnit = TimeUnit.SECONDS;
        private int keyguardValidity = DEFAULT_KEYGUARD_VALIDITY;
        private int keyPairInRamDurationValue = 0;
        private TimeUnit keyPairInRamDurationUnit = TimeUnit.SECONDS;

        public Config(@NonNull Context context) {
            this.context = Utils.checkNotNull(context, "Context cannot be null");
        }

        /**
         * Rejects zero or negative values before any field changes; each setter returns this so
         * calls can be chained.
         */
        public Config setTlsHandshakeTimeout(int value, @NonNull TimeUnit unit) {
            if (value <= 0) {
                throw new IllegalArgumentException("TLS handshake timeout value invalid");
            }
            tlsHandshakeTimeoutValue = value;
            tlsHandshakeTimeoutUnit = Utils.checkNotNull(unit, "Unit cannot be null");
            return this;
        }

        public Config setKeyguardValidity(int value, @NonNull TimeUnit unit) {
            if (value <= 0) {
                throw new IllegalArgumentException("Keyguard validity value invalid");
            }
            keyguardValidityUnit = Utils.checkNotNull(unit, "Unit cannot be null");
            keyguardValidity = value;
            return this;
        }

        /**
         * Zero is allowed here for both the count and the delay, unlike the other setters, which
         * require a positive value.
         */
        public Config setTlsHandshakeRetryStrategy(int retryNumber, int delayValue, @NonNull TimeUnit unit) {
            if (retryNumber < 0) {
                throw new IllegalArgumentException("TLS handshake retry number value invalid, min 0.");
            }
            if (delayValue < 0) {
                throw new IllegalArgumentException("TLS handshake retry delay value invalid, min 0.");
            }
            tlsHandshakeRetryDelayUnit = Utils.checkNotNull(unit, "Unit cannot be null");
            tlsHandshakeRetryNumber = retryNumber;
            tlsHandshakeRetryDelayValue = delayValue;
            return this;
        }

        /**
         * Normalises the stored value to seconds, e.g. 2 with MINUTES gives 120; a sub-second unit
         * truncates, so 500 MILLISECONDS gives 0.
         */
        private int getKeyguardValidity() {
            return (int) keyguardValidityUnit.toSeconds(keyguardValidity);
        }

        public Config setKeyPairInRamDuration(int value, @NonNull TimeUnit unit) {
            if (value <= 0) {
                throw new IllegalArgumentException("Material key in RAM value invalid");
            }
            keyPairInRamDurationValue = value;
            keyPairInRamDurationUnit = Utils.checkNotNull(unit, "Unit cannot be null");
            return this;
        }
    }
}
