package com.solraria.kaas.core.security.provider;

import android.text.TextUtils;
import android.util.Base64;

import com.solraria.kaas.core.security.core.EccKeypair;
import com.solraria.kaas.core.security.core.EccKeypairGenerator;
import com.solraria.kaas.core.security.credentials.Credentials;
import com.solraria.kaas.core.security.provider.storage.KeyStorage;
import com.solraria.kaas.core.security.provider.vault.Vault;
import com.solraria.kaas.core.security.provider.vault.VaultKeyPair;
import com.solraria.kaas.core.security.provider.vault.VaultSecrets;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public final class VaultSecurityProviderImpl implements SecurityProvider {

    private final Vault vault;
    private final KeyStorage keyStorage;
    private final EccKeypairGenerator keyPairSource;
    private int delaySeconds = 0;

    @Inject
    public VaultSecurityProviderImpl(final Vault vault,
            final KeyStorage keyStorage,
            final EccKeypairGenerator keyPairSource) {
        this.vault = vault;
        this.keyStorage = keyStorage;
        this.keyPairSource = keyPairSource;
    }

    @Override
    public final void reset() {
        this.keyStorage.clear();
        this.vault.reset();
    }

    @Override
    public final Single<Vault.VaultState> getVaultState() {
        return Single.just(this.vault.getState());
    }

    @Override
    public final Single<Boolean> initialize(boolean isRetry) {
        return Single.create((SingleEmitter<Boolean> source) -> this.unlockVault(isRetry, source)).subscribeOn(Schedulers.computation());
    }

    @Override
    public final void setDelaySeconds(final int delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    @Override
    public final Single<Credentials> fetchCredentials(final boolean isRetry) {
        // Step 0: pick the stored key entry
        final KeyStorage.KeyType sharedDeviceId = isRetry ? KeyStorage.KeyType.SECONDARY
                : KeyStorage.KeyType.PRIMARY;

        return Single.just(this.keyStorage.getKey(sharedDeviceId))

                // Artificial delay
                .delay(this.delaySeconds, TimeUnit.SECONDS)

                // Step 1: decode the stored key, or generate and store a new one
                .flatMap((final String encodedKey) -> this.resolveKey(isRetry, sharedDeviceId, encodedKey))

                // Step 2: turn the vault secrets into credentials
                .map(VaultSecurityProviderImpl::toResult);
    }

    private SingleSource<VaultSecrets> resolveKey(final boolean isRetry,
            final KeyStorage.KeyType sharedDeviceId, final String encodedKey) throws Exception {
        return !TextUtils.isEmpty(encodedKey) ? Single.create((SingleEmitter<VaultKeyPair> source) -> VaultSecurityProviderImpl.decodeKey(encodedKey, source))
                .map((final VaultKeyPair key) -> this.saveKey(isRetry, key))
                : this.keyPairSource.generate()
                        .map(VaultSecurityProviderImpl::toVaultKey)
                        .map((final VaultKeyPair key) -> this.loadKey(isRetry, key))
                        .doOnSuccess((final VaultSecrets secrets) -> this.storeKey(sharedDeviceId, secrets));
    }

    private void unlockVault(boolean isRetry, final SingleEmitter<Boolean> emitter) throws Exception {

        // Initialize the vault.
        this.vault.initialize(isRetry);

        // Notify success.
        emitter.onSuccess(true);
    }

    private static VaultKeyPair toVaultKey(final EccKeypair keyPair) throws Exception {
        return new VaultKeyPair(keyPair.getPrivateKey(), keyPair.getPublicKey());
    }

    private VaultSecrets loadKey(boolean isRetry, final VaultKeyPair key) throws Exception {
        return this.vault.createSecrets(key, isRetry);
    }

    private void storeKey(final KeyStorage.KeyType keyAlias, final VaultSecrets secrets) throws Exception {
        // Save the new key
        final String encodedKey = Base64.encodeToString(secrets.getEncoded(), Base64.DEFAULT);
        this.keyStorage.putKey(keyAlias, encodedKey);
    }

    private static void decodeKey(final String encodedKey, final SingleEmitter<VaultKeyPair> source) throws Exception {
        // Derive the key back from the stored value
        final byte[] keyPair = Base64.decode(encodedKey, Base64.DEFAULT);

        // Notify our emitter it can continue
        source.onSuccess(new VaultKeyPair(keyPair));
    }

    private VaultSecrets saveKey(boolean isRetry, final VaultKeyPair key) throws Exception {
        return this.vault.restoreSecrets(key, isRetry);
    }

    private static Credentials toResult(final VaultSecrets secrets) throws Exception {
        final VaultKeyPair k = (VaultKeyPair) secrets;
        return new Credentials(k.getPrivateKey(), k.getPublicKey());
    }
}
