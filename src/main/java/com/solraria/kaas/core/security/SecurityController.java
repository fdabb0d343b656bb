package com.solraria.kaas.core.security;

import androidx.annotation.NonNull;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.provider.vault.Vault;

import io.reactivex.Flowable;
import io.reactivex.Single;

public interface SecurityController {

    enum InitResult {
        /**
         * Security provider is ready to use
         */
        SUCCESSFUL,

        /**
         * Fingerprint permission is needed
         */
        REQUIRES_FINGERPRINT_PERMISSION,

        /**
         * No secure lock screen: user must have secure lock screen
         */
        NO_SECURE_LOCK_SCREEN,

        /**
         * No enrolled fingerprints: Kaas requires at least one enrolled fingerprint on the device
         */
        NO_ENROLLED_FINGERPRINTS,

        /**
         * Keys are not hardware backed
         */
        ERROR_NOT_HARDWARE_BACKED;

        /**
         * Only SUCCESSFUL counts as success; every other value means the provider cannot be used
         * yet.
         */
        public final boolean isSuccessful() {
            return equals(SUCCESSFUL);
        }
    }

    /**
     * Aliases for locally stored keys, each with a length and a flag that says whether integrity
     * checking applies.
     */
    enum LocalKeyAlias {
        /**
         * The database key has length 256 and no integrity check.
         */
        DATABASE_KEY_ALIAS(256, false),
        /**
         * The preference key has length 128 and uses an integrity check.
         */
        PREFERENCE_KEY_ALIAS(128, true);

        private int length;
        private boolean isIntegrityCheck;

        LocalKeyAlias(int length, boolean isIntegrityCheck) {
            this.length = length;
            this.isIntegrityCheck = isIntegrityCheck;
        }

        public final int length() {
            return length;
        }

        public final boolean isIntegrityCheck() {
            return isIntegrityCheck;
        }
    }

    /**
     * Initializes Kaas with required material keys
     *
     * @param requestPermission true to show the fingerprint permission if needed
     * @return init result
     */
    @NonNull
    Single<InitResult> initProvider(boolean requestPermission);

    /**
     * Gets the public key; the flag says whether vault access may be requested to read it.
     */
    @NonNull
    Single<String> getPublicKey(boolean requestVaultAccess);

    /**
     * Checks the vault state
     *
     * @return vault state
     */
    @NonNull
    Single<Vault.VaultState> checkVaultState();

    /**
     * Starts desfire authentication
     *
     * @param virtualKey virtual key private
     * @return desfire authentication state
     */
    @NonNull
    Single<DesfireAuthenticationState> startDesfireAuthentication(@NonNull DesfireCommunication desfireCommunication, @NonNull VirtualKeyPrivate virtualKey, byte[] keyPrefix);

    /**
     * Shutdown desfire authentication
     */
    void resetDesfireAuthentication();


    /**
     * Writes data over the current TLS session; the result is TLS_SESSION_CLOSED when no session
     * is open.
     */
    @NonNull
    Single<OperationResult> tlsWriteData(@NonNull byte[] data);

    /**
     * Return a flowable for desfire authentication state
     */
    @NonNull
    Flowable<DesfireAuthenticationState> desfireAuthenticationStateChanged();

    /**
     * Opens a TLS session for the given key; the result's isSuccessful() is true only for
     * SUCCESSFUL.
     */
    @NonNull
    Single<SessionResult> openSession(@NonNull TlsCommunication tlsCommunication, @NonNull VirtualKeyPrivate virtualKey, boolean requestPermission);

    /**
     * Stream of decrypted data that arrives over the desfire channel for the given key.
     */
    @NonNull
    Flowable<UnencryptedData> desfireDataReceived(@NonNull VirtualKeyPrivate virtualKey);

    /**
     * Stream of TLS state changes, which complements the one-shot getTlsState().
     */
    @NonNull
    Flowable<TlsState> tlsStateChanged();

    /**
     * Stream of decrypted data that arrives over the TLS session.
     */
    @NonNull
    Flowable<UnencryptedData> tlsDataReceived();

    /**
     * Test hook that changes how long keystore keys stay valid, in seconds.
     */
    void setKeyStoreDurationDelayForTest(int seconds);

    /*
     * Security features use this place to reset their resources
     */
    void reset();

    /**
     * Security features use this place to close session and
     * release resources
     */
    void closeSession();

    /**
     * Sign data
     *
     * @param rawData   data to sign
     * @return signed data
     */
    @NonNull
    Single<byte[]> signData(boolean forceRegeneration, @NonNull byte[] rawData);

    /**
     * check if signature is right
     * @param rawData   raw data that was signed
     * @param signature signature of the raw data
     * @param publicKey public key used for this signature
     * @return the verification result
     */
    Single<Boolean> verifyData(@NonNull final byte[] rawData, @NonNull final byte[] signature, @NonNull final byte[] publicKey);

    /**
     * Update TLS parameters for next session
     *
     * @param tlsCommunication  new parameters
     * @param virtualKey        used
     */
    void updateTlsCommunication( @NonNull TlsCommunication tlsCommunication, @NonNull VirtualKeyPrivate virtualKey);

    /**
     * Get the current Tls state
     *
     * @return the current state
     */
    @NonNull
    Single<TlsState> getTlsState();

    /**
     * Outcome of openSession; INVALID_KEY means the virtual key was rejected.
     */
    enum SessionResult {
        SUCCESSFUL,

        INVALID_KEY,

        /**
         * Transport layer security error
         */
        TLS_ALERT,

        /**
         * Unknown session error
         */
        ERROR_UNKNOWN;

        public final boolean isSuccessful() {
            return equals(SessionResult.SUCCESSFUL);
        }
    }

    /**
     * Outcome of a single write over an open session.
     */
    enum OperationResult {
        SUCCESSFUL,
        TLS_SESSION_CLOSED,
        ERROR_UNKNOWN;

        public final boolean isSuccessful() {
            return equals(OperationResult.SUCCESSFUL);
        }
    }
}
