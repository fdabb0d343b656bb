/*
 * Supplies a credential byte pair backed by a vault and a key storage with two slots.
 * fetchCredentials reads the slot chosen by isRetry. A non-empty entry is Base64-decoded and
 * unwrapped by the vault. An empty one instead gets a fresh key pair from the repository, which
 * the vault wraps and which is then saved, Base64-encoded, into the same slot. Both paths end by
 * casting the vault's result to a WrappedKeyPair and copying its two halves into a BytePair, while
 * initialize only sets the vault's OS-authentication flag.
 */
package com.solraria.kaas.core.security.provider;

import android.text.TextUtils;
import android.util.Base64;

import com.solraria.kaas.core.security.core.SecurityCoreRepository;
import com.solraria.kaas.core.security.data.BytePair;
import com.solraria.kaas.core.security.provider.storage.KeyStorage;
import com.solraria.kaas.core.security.provider.vault.Vault;
import com.solraria.kaas.core.security.provider.vault.WrappedKey;
import com.solraria.kaas.core.security.provider.vault.WrappedKeyPair;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public final class VaultSecurityProviderImpl implements SecurityProvider {

    private final Vault vault;
    private final KeyStorage keyStorage;
    private final SecurityCoreRepository keyPairSource;
    /**
     * Seconds each fetch waits before resolving its key, zero by default; it is read when
     * fetchCredentials is called, so a change only affects fetches built afterwards.
     */
    private int delaySeconds = 0;

    @Inject
    public VaultSecurityProviderImpl(final Vault vault,
            final KeyStorage keyStorage,
            final SecurityCoreRepository keyPairSource) {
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
        // Single.just reads the state when this method is called, not on subscription, so a later
        // subscriber still sees the earlier snapshot.
        return Single.just(this.vault.getState());
    }

    @Override
    public final Single<Boolean> initialize(boolean isRetry) {
        // Single.create defers unlockVault until subscription and runs it on the computation
        // scheduler; an exception thrown there reaches the subscriber as an error.
        return Single.create((SingleEmitter<Boolean> source) -> this.unlockVault(isRetry, source)).subscribeOn(Schedulers.computation());
    }

    @Override
    public final void setDelaySeconds(final int delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    @Override
    public final Single<BytePair> fetchCredentials(final boolean isRetry) {
        // Step 0: pick the stored key entry
        final KeyStorage.KeyType keyType = isRetry ? KeyStorage.KeyType.SECONDARY
                : KeyStorage.KeyType.PRIMARY;

        // getKey runs immediately when the chain is built, not once per subscription; delay then
        // moves the remaining steps onto the computation scheduler, even when delaySeconds is
        // zero.
        return Single.just(this.keyStorage.getKey(keyType))

                // Artificial delay
                .delay(this.delaySeconds, TimeUnit.SECONDS)

                // Step 1: decode the stored key, or generate and store a new one
                .flatMap((final String encodedKey) -> this.resolveKey(isRetry, keyType, encodedKey))

                // Step 2: turn the vault secrets into credentials
                .map(VaultSecurityProviderImpl::toResult);
    }

    /**
     * A null or empty entry takes the generate branch, so the first fetch for a slot creates and
     * stores a key and later fetches with the same isRetry value decode it instead. storeKey runs
     * in doOnSuccess, so a failed write turns the whole result into an error.
     */
    private SingleSource<WrappedKey> resolveKey(final boolean isRetry,
            final KeyStorage.KeyType keyType, final String encodedKey) throws Exception {
        return !TextUtils.isEmpty(encodedKey) ? Single.create((SingleEmitter<WrappedKeyPair> source) -> VaultSecurityProviderImpl.decodeKey(encodedKey, source))
                .map((final WrappedKeyPair key) -> this.unwrapKey(isRetry, key))
                : this.keyPairSource.getKeypair()
                        .map(VaultSecurityProviderImpl::toVaultKey)
                        .map((final WrappedKeyPair key) -> this.wrapKey(isRetry, key))
                        .doOnSuccess((final WrappedKey secrets) -> this.storeKey(keyType, secrets));
    }

    private void unlockVault(boolean isRetry, final SingleEmitter<Boolean> emitter) throws Exception {

        // Initialize the vault.
        this.vault.setOsAuthentication(isRetry);

        // Notify success.
        emitter.onSuccess(true);
    }

    private static WrappedKeyPair toVaultKey(final BytePair keyPair) throws Exception {
        return new WrappedKeyPair(keyPair.getFirst(), keyPair.getSecond());
    }

    private WrappedKey wrapKey(boolean isRetry, final WrappedKeyPair key) throws Exception {
        return this.vault.wrap(key, isRetry);
    }

    /**
     * DEFAULT encoding may insert line breaks; decodeKey uses the same flag, which accepts them,
     * so the stored text round-trips.
     */
    private void storeKey(final KeyStorage.KeyType keyAlias, final WrappedKey secrets) throws Exception {
        // Save the new key
        final String encodedKey = Base64.encodeToString(secrets.getData(), Base64.DEFAULT);
        this.keyStorage.putKey(keyAlias, encodedKey);
    }

    /**
     * Base64.decode throws on malformed input, and because this runs inside Single.create that
     * surfaces as an error on the fetch.
     */
    private static void decodeKey(final String encodedKey, final SingleEmitter<WrappedKeyPair> source) throws Exception {
        // Derive the key back from the stored value
        final byte[] keyPair = Base64.decode(encodedKey, Base64.DEFAULT);

        // Notify our emitter it can continue
        source.onSuccess(new WrappedKeyPair(keyPair));
    }

    private WrappedKey unwrapKey(boolean isRetry, final WrappedKeyPair key) throws Exception {
        return this.vault.unwrap(key, isRetry);
    }

    /**
     * Requires the vault's wrap and unwrap to return a WrappedKeyPair; any other WrappedKey
     * subtype makes the cast fail and the fetch end in an error.
     */
    private static BytePair toResult(final WrappedKey secrets) throws Exception {
        final WrappedKeyPair keyPair = (WrappedKeyPair) secrets;
        return new BytePair(keyPair.getPrimary(), keyPair.getSecondary());
    }
}
