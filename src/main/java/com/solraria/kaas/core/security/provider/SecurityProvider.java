package com.solraria.kaas.core.security.provider;

import com.solraria.kaas.core.security.data.BytePair;
import com.solraria.kaas.core.security.provider.vault.Vault;

import io.reactivex.Single;

public interface SecurityProvider {

    /**
     * Resets the security provider by clearing the stored keys and resetting the vault.
     */
    void reset();

    /**
     * Gets the vault state.
     *
     * @return The {@link Single single} which emits the current {@link Vault.VaultState vault state}.
     */
    Single<Vault.VaultState> getVaultState();
    Single<Boolean> initialize(final boolean isRetry);

    void setDelaySeconds(int delaySeconds);

    /**
     * Attempts to retrieve the credentials instance.
     *
     * @return The {@link Single single} which emits the credentials instance in case of success,
     * otherwise fails with an exception.
     */
    Single<BytePair> fetchCredentials(final boolean isRetry);
}
