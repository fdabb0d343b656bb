/*
 * Declares the vault contract for wrapping and unwrapping keys, toggling OS authentication,
 * resetting, and reporting VALID or CORRUPTED.
 */
package com.solraria.kaas.core.security.provider.vault;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;

import java.security.KeyStore;

public interface Vault {
	/**
	 * Null parameter passed to KeyStore.load each time KeystoreVault opens the keystore.
	 */
	KeyStore.LoadStoreParameter LOAD_PARAMETER = null;

	WrappedKey unwrap(final WrappedKey wrappedKey, boolean osAuthRequired);

	WrappedKey wrap(final WrappedKey key, boolean osAuthRequired) throws CorruptedKeystoreException;

	void setOsAuthentication(final boolean recentAuthentication);

	void reset();

	VaultState getState();

	enum VaultState {
		VALID,
		CORRUPTED;

		public final boolean isValid() {
			return equals(VALID);
		}
	}
}
