/*
 * Manages two RSA key pairs in the Android keystore, one requiring recent device authentication
 * and one without, selected by AuthMode. setOsAuthentication and getOrCreateKeyPair make sure the
 * pairs exist through containsKey, generateKey and loadKeyPair, and regenerate a pair once if it
 * cannot be read back. getState and unwrapKey load a pair and make reflective calls on the object
 * returned by the inherited getCipher while holding that object's monitor. Keystore failures are
 * mapped to the project's security exceptions, and anything else leaves unchanged through rethrow.
 */
package com.solraria.kaas.core.security.provider.vault;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.logging.Plop;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.inject.Singleton;

/**
 * This class is used to manage asymmetric keys.
 * It uses the keystore to generate and store the keys, in a secure hardware when available.
 * The keystore is loaded without a password.
 * Missing or unrecoverable keys are regenerated.
 */
@Singleton
public final class KeystoreVault extends BaseVault {
    /**
     * Set to 13 in the static block; it only feeds shifted arguments into readText.
     */
    public static final int KEY_CODE;
    /**
     * Byte table walked by readText; single entries of it also supply readText arguments.
     */
    private static byte[] encodedTable = new byte[]{43, -89, -3, -31, -15, -5, -21, -1, -31, 11, -33, 64, -63, -25, -17, -1, -14, -5, 55, -31, -48, -17, -2, -7, -23, -3, -19, -5, 7, -25, -21, 31, -45, -15, 3, -21};
    /**
     * Authentication window in seconds, given to generateKey and applied only to the
     * OS-authenticated pair.
     */
    private final int validitySeconds;
    /**
     * Chooses which pair getState checks; it stays false until setOsAuthentication is called.
     */
    private boolean osAuthentication;

    static {
        KEY_CODE = 13;
    }

    /**
     * No key pairs are created here; they appear on the first setOsAuthentication or
     * getOrCreateKeyPair call.
     */
    public KeystoreVault(final int validitySeconds) {
        this.validitySeconds = validitySeconds;
    }

    @Override
    public final void setOsAuthentication(final boolean osAuth) {
        this.osAuthentication = osAuth;
        if (osAuth) {
            getOrCreateKeyPair(AuthMode.OS_AUTHENTICATION);
        }
        getOrCreateKeyPair(AuthMode.NO_AUTHENTICATION);
    }

    /**
     * Reports CORRUPTED only when neither pair loads, or when the reflective call with the pair
     * selected by osAuthentication fails with InvalidKeyException; otherwise VALID. If the
     * selected pair is missing while the other one loads, no call is made and the result is still
     * VALID.
     */
    @Override
    public final Vault.VaultState getState() {
        KeyPair osKeyPair;
        KeyPair keyPair;
        try {
            try {
                osKeyPair = loadKeyPair(AuthMode.OS_AUTHENTICATION);
                keyPair = loadKeyPair(AuthMode.NO_AUTHENTICATION);

                // loadKeyPair returns null for a missing certificate or an unrecoverable entry, so
                // this branch is reached when both entries are gone or unreadable.
                if (osKeyPair == null && keyPair == null) {
                    return Vault.VaultState.CORRUPTED;
                }

                // The monitor of the getCipher result is held across the reflective call;
                // unwrapKey locks the getCipher result the same way.
                synchronized (getCipher()) {

                    if (!osAuthentication && keyPair != null) {
                        Cipher cipher = getCipher();
                        PrivateKey privateKey = keyPair.getPrivate();
                        // Reflective call on the shared cipher, the cause of a failure is rethrown
                        try {
                            // The array is filled in reverse order but passed positionally: 2 goes
                            // to the int parameter and the private key to the Key parameter.
                            Object[] args = new Object[2];
                            args[1] = privateKey;
                            args[0] = 2;
                            Class<?> targetClass = Class.forName(readText((byte) (KEY_CODE >>> 1), (byte) -encodedTable[24],
                                    (byte) (encodedTable[7] + 1)));
                            targetClass.getMethod(readText((byte) -encodedTable[5], (byte) (KEY_CODE << 1),
                                    (byte) -encodedTable[4]), int.class, Key.class).invoke(cipher, args);
                        } catch (Throwable e) {
                            // A reflective invoke wraps the called method's exception, so its
                            // cause is thrown to reach the UserNotAuthenticatedException and
                            // InvalidKeyException handlers below; a throwable without a cause is
                            // thrown as is.
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                    // Same call with the OS-authenticated private key; since osAuthentication is
                    // either true or false, at most one of the two blocks runs.
                    if (osAuthentication && osKeyPair != null) {
                        Cipher cipher = getCipher();
                        PrivateKey privateKey = osKeyPair.getPrivate();
                        try {
                            Object[] args = new Object[2];
                            args[1] = privateKey;
                            args[0] = 2;
                            Class<?> targetClass = Class.forName(readText((byte) (KEY_CODE >>> 1), (byte) -encodedTable[24],
                                    (byte) (encodedTable[7] + 1)));
                            targetClass.getMethod(readText((byte) -encodedTable[5], (byte) (KEY_CODE << 1),
                                    (byte) -encodedTable[4]), int.class, Key.class).invoke(cipher, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                }
            } catch (UserNotAuthenticatedException e) {
                // An expired authentication window leaves the keys valid.
                return Vault.VaultState.VALID;
            } catch (InvalidKeyException e) {
                // An InvalidKeyException from the invoked method, including one taken out of the
                // reflective wrapper, is logged and reported as CORRUPTED instead of propagating.
                Plop.e(e, "Error encrypted keys are not longer valid, vault state %s", Vault.VaultState.CORRUPTED);
                return Vault.VaultState.CORRUPTED;
            }
        } catch (Throwable t) {
            // Any other throwable, checked or not, leaves through rethrow without wrapping, so
            // callers can receive checked exceptions the signature does not declare.
            throw rethrow(t);
        }

        return Vault.VaultState.VALID;
    }

    /**
     * Loads the pair for the requested mode, makes a reflective (int, Key) call with 2 and its
     * private key, then splits data into its first and second segments and passes each through a
     * one-argument byte[] reflective call. The two results become the primary and secondary arrays
     * of the returned WrappedKeyPair. All three calls run in that order while holding the monitor
     * of the first getCipher result.
     */
    @Override
    final WrappedKeyPair unwrapKey(final byte[] data, boolean osAuthRequired) throws CorruptedKeystoreException {
        final KeyPair keyPair;
        final byte[] decAuth;
        final byte[] decNoAuth;
        final AuthMode id;
        // osAuthRequired only picks which alias is loaded; both segments of data go through that
        // one pair.
        id = osAuthRequired ? AuthMode.OS_AUTHENTICATION : AuthMode.NO_AUTHENTICATION;

        try {
            try {
                keyPair = loadKeyPair(id);
                // A null pair means a missing certificate or an unrecoverable entry; unlike
                // getOrCreateKeyPair, this method does not regenerate.
                if (keyPair == null) {
                    throw new com.solraria.kaas.core.security.exception.SecurityException("Could not use Vault Key");
                }

                synchronized (getCipher()) {
                    Cipher cipher = getCipher();
                    PrivateKey privateKey = keyPair.getPrivate();
                    // Reflective calls on the shared cipher, the cause of a failure is rethrown
                    try {
                        Object[] args = new Object[2];
                        args[1] = privateKey;
                        args[0] = 2;
                        Class<?> targetClass = Class.forName(readText((byte) (KEY_CODE >>> 1), (byte) -encodedTable[24],
                                (byte) (encodedTable[7] + 1)));
                        targetClass.getMethod(readText((byte) -encodedTable[5], (byte) (KEY_CODE << 1),
                                (byte) -encodedTable[4]), int.class, Key.class).invoke(cipher, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }

                    // Both unpack calls read lengths from the 4 byte header written by
                    // WrappedKeyPair.pack; data shorter than that header, or declaring longer
                    // segments than it holds, throws an index exception that leaves through
                    // rethrow.
                    final byte[] auth = WrappedKeyPair.unpackFirst(data);
                    final byte[] noAuth = WrappedKeyPair.unpackSecond(data);
                    // Each segment uses its own getCipher lookup while the monitor taken on the
                    // earlier getCipher result is still held.
                    Cipher authCipher = getCipher();
                    try {
                        Object[] args = {auth};
                        Class<?> targetClass = Class.forName(readText((byte) (KEY_CODE >>> 1), (byte) -encodedTable[24],
                                (byte) (encodedTable[7] + 1)));
                        // The method name for both segment calls is built from the same seed, so
                        // both segments go through the same one-argument byte[] method.
                        byte seed = (byte) (encodedTable[7] + 1);
                        decAuth = (byte[]) targetClass.getMethod(readText(seed, seed, (byte) (seed | 0xc)), byte[].class)
                                .invoke(authCipher, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    Cipher noAuthCipher = getCipher();
                    try {
                        Object[] args = {noAuth};
                        Class<?> targetClass = Class.forName(readText((byte) (KEY_CODE >>> 1), (byte) -encodedTable[24],
                                (byte) (encodedTable[7] + 1)));
                        byte seed = (byte) (encodedTable[7] + 1);
                        decNoAuth = (byte[]) targetClass.getMethod(readText(seed, seed, (byte) (seed | 0xc)), byte[].class)
                                .invoke(noAuthCipher, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }

                // The data field of the result is left unset; only primary and secondary are
                // filled.
                return new WrappedKeyPair(decAuth, decNoAuth);
            } catch (UserNotAuthenticatedException e) {
                // The platform exception is replaced by the project's
                // UserNotAuthenticatedException with the same message, keeping the original as
                // cause.
                throw new com.solraria.kaas.core.security.exception.UserNotAuthenticatedException(e.getMessage(), e);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                // A block size or padding failure counts as missing authentication only when its
                // cause is a UserNotAuthenticatedException; any other such failure is reported as
                // an unreadable vault key.
                if (e.getCause() instanceof UserNotAuthenticatedException) {
                    throw new com.solraria.kaas.core.security.exception.UserNotAuthenticatedException("User has not been authenticated recently enough", e);
                } else {
                    throw new CorruptedKeystoreException("Impossible to extract Vault key", e);
                }
            } catch (GeneralSecurityException e) {
                // Remaining checked security failures, such as an InvalidKeyException from the
                // first call, are logged with the alias and surfaced as an authentication error.
                Plop.e(e, "Error when trying to unwrap KeyPair `%s`", id.alias());
                throw new com.solraria.kaas.core.security.exception.UserNotAuthenticatedException("Error when trying to unwrap KeyPair", e);
            }
        } catch (Throwable t) {
            // Runtime exceptions, including those created in the handlers above, leave unchanged
            // through rethrow.
            throw rethrow(t);
        }
    }

    /**
     * Create an RSA keypair.
     * If the Keypair exist it returns a valid Keypair.
     * If the Keypair is not present in the Keystore it generates it.
     * If the Keypair cannot be read back it regenerates it.
     *
     * @param id identifies the key alias in the Keystore
     * @return a KeyPair value.
     */
    @Override
    final KeyPair getOrCreateKeyPair(AuthMode id) {
        // containsKey also returns false when the keystore cannot be opened, which sends that case
        // into generateKey, where the same failure surfaces as a SecurityException.
        if (!containsKey(id)) {
            generateKey(id, validitySeconds);
        }

        // The pair is read back even right after generation, because generateKey does not return
        // it.
        KeyPair keyPair = loadKeyPair(id);
        if (keyPair == null) {
            Plop.w("Force re-generation of KeyPair `%s`", id.alias());
            // Regeneration happens at most once, under the same alias, before a second and final
            // load.
            generateKey(id, validitySeconds);
            keyPair = loadKeyPair(id);
        }

        if (keyPair == null) {
            throw new CorruptedKeystoreException("Impossible to recover KeyPair");
        }

        return keyPair;
    }

    /**
     * Opens a fresh AndroidKeyStore instance on each call and builds the pair from the private key
     * entry and the public key of the alias's certificate. Loading failures are wrapped in
     * SecurityException, while a missing certificate or an unrecoverable entry gives null.
     */
    @Override
    final KeyPair loadKeyPair(AuthMode id) {
        KeyPair keyPair;

        try {
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

            keyStore.load(LOAD_PARAMETER);

            // The entry is read without a password; getKey returns null for an absent alias, and
            // that case then ends at the certificate check below.
            final PrivateKey privateKey = (PrivateKey) keyStore.getKey(id.alias(), null);
            final Certificate certificate = keyStore.getCertificate(id.alias());
            // Returning null instead of throwing lets getOrCreateKeyPair regenerate and getState
            // report CORRUPTED.
            if (certificate == null) {
                Plop.e("Cannot extract certificate from Keystore");
                return null;
            }
            final PublicKey publicKey = certificate.getPublicKey();
            keyPair = new KeyPair(publicKey, privateKey);
        } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
            Plop.e(e, "Cannot get the Vault KeyPair `%s`", id.alias());
            throw new com.solraria.kaas.core.security.exception.SecurityException(e);
        } catch (UnrecoverableEntryException e) {
            // An unrecoverable entry is logged and returns null, which getOrCreateKeyPair uses as
            // the signal to regenerate.
            Plop.w("Keypair %s is unrecoverable", id);
            return null;
        }

        return keyPair;
    }

    /**
     * Opens its own keystore instance, as loadKeyPair does; any loading or lookup failure is
     * logged and reported as absent.
     */
    private static boolean containsKey(AuthMode id) {
        try {
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

            keyStore.load(LOAD_PARAMETER);

            return keyStore.containsAlias(id.alias());
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            Plop.e(e, "Cannot check if KeyPair `%s` is already present in the Keystore", id.alias());
        }

        return false;
    }

    /**
     * Generates a 2048 bit RSA pair under the mode's alias with the AndroidKeyStore provider,
     * usable for encryption, decryption, signing and verification with PKCS1 encryption padding;
     * the pair is kept by the keystore and not returned.
     */
    private static void generateKey(AuthMode id, int validitySeconds) {
        try {
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

            keyStore.load(LOAD_PARAMETER);
            final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            final KeyGenParameterSpec.Builder specBuilder =
                    new KeyGenParameterSpec.Builder(id.alias(),
                            KeyProperties.PURPOSE_DECRYPT |
                                    KeyProperties.PURPOSE_ENCRYPT |
                                    KeyProperties.PURPOSE_SIGN |
                                    KeyProperties.PURPOSE_VERIFY)
                            .setKeySize(2048)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);
            // Only the OS-authenticated alias requires user authentication, and each
            // authentication keeps the key usable for validitySeconds.
            if (AuthMode.same(AuthMode.OS_AUTHENTICATION, id)) {
                specBuilder.setUserAuthenticationRequired(true);
                specBuilder.setUserAuthenticationValidityDurationSeconds(validitySeconds);
            }
            // setInvalidatedByBiometricEnrollment exists from API 24; false keeps the key usable
            // after new biometrics are enrolled, and older devices keep the platform default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                specBuilder.setInvalidatedByBiometricEnrollment(false);
            }
            keyPairGenerator.initialize(specBuilder.build());
            final KeyPair keyPair = keyPairGenerator.generateKeyPair();
            // KeyInfo is fetched only to log whether the new key lives in secure hardware; a key
            // outside it is still kept.
            final KeyFactory keyFactory = KeyFactory.getInstance(keyPair.getPrivate().getAlgorithm(), "AndroidKeyStore");
            final KeyInfo keyInfo = keyFactory.getKeySpec(keyPair.getPrivate(), KeyInfo.class);

            if (keyInfo.isInsideSecureHardware()) {
                Plop.i("Vault key `%s` created and located in a Secure Hardware", id.alias());
            } else {
                Plop.w("Vault key `%s` created but is not located in a Secure Hardware", id.alias());
            }
        } catch (InvalidAlgorithmParameterException e) {
            Plop.w("Phone is not protected but requires offline security");
            throw new NoSecureLockScreenException(e.getMessage());
        } catch (IOException | CertificateException | NoSuchAlgorithmException | NoSuchProviderException |
                KeyStoreException | InvalidKeySpecException e) {
            // Other failures are logged with the alias and wrapped in SecurityException with the
            // cause kept.
            Plop.e(e, "Error when trying to generate Vault KeyPair `%s`", id.alias());
            throw new com.solraria.kaas.core.security.exception.SecurityException(e);
        }
    }

    /**
     * Builds 19 - lengthBase bytes: the first is seed + 100, and each next byte is the previous
     * value minus table[index] minus 10, with index starting at 30 - offset and rising by one per
     * byte. The String constructor with a high byte of 0 maps each byte to a char from 0 to 255.
     */
    private static String readText(byte seed, int offset, short lengthBase) {
        byte[] table = encodedTable;
        int value = seed + 100;
        int length = 19 - lengthBase;
        int index = 30 - offset;
        byte[] chars = new byte[length];
        int position = -1;
        int last = length - 1;
        if (table == null) {
            value = value - last - 10;
            index++;
            position = -1;
        }
        while (true) {
            position++;
            chars[position] = (byte) value;
            // The loop stops after writing the last byte, so the table is read length - 1 times,
            // and index must stay inside the table for the given arguments.
            if (position == last) {
                return new String(chars, 0);
            }
            value = value - table[index] - 10;
            index++;
        }
    }

    // Throws any Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast to T checks nothing, so the original throwable is thrown
        // unwrapped; the RuntimeException return type only lets callers write throw rethrow(t) so
        // the compiler sees the path end.
        throw (T) thrown;
    }
}
