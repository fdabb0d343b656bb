/*
 * Supplies the vault's RSA key pairs from the Android keystore, creating them on first use with
 * the KeyPairGeneratorSpec builder, and uses them to check and unwrap data wrapped by BaseVault.
 * loadKeyPair only calls getOrCreateKeyPair, so every lookup in getState, unwrapKey and
 * BaseVault's wrapKeys may generate a missing pair. setOsAuthentication stores the flag that
 * getState reads and creates the needed pairs in advance. getState and unwrapKey hold the shared
 * cipher's monitor from the decrypt init through the last decrypt, as wrap does, because one
 * cached cipher serves all threads. Cipher calls go through names decoded from this class's own
 * table by its own decodeString.
 */
package com.solraria.kaas.core.security.provider.vault;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.core.security.exception.SecurityException;
import com.solraria.kaas.logging.Plop;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.inject.Singleton;
import javax.security.auth.x500.X500Principal;

/**
 * Get or create a key to protect the vault based on the Android keystore
 *
 */
@Singleton
public final class LegacyVault extends BaseVault {

    /**
     * Passed to KeyPairGeneratorSpec.Builder whenever a pair has to be generated.
     */
    private final Context context;

    /**
     * Chooses which key pair getState checks; it is set only by setOsAuthentication.
     */
    private boolean osAuth;

    public LegacyVault(Context context) {
        this.context = context;
    }

    @Override
    public final void setOsAuthentication(boolean osAuth) {
        // The flag is stored before any pair is created, so it stays set even when creating the
        // OS-authenticated pair throws.
        this.osAuth = osAuth;

        if (osAuth) getOrCreateKeyPair(AuthMode.OS_AUTHENTICATION);
        getOrCreateKeyPair(AuthMode.NO_AUTHENTICATION);
    }

    /**
     * Reports VALID when the pair for the current osAuth mode can initialise the cipher for
     * decryption, and CORRUPTED when that init fails with InvalidKeyException; other failures are
     * rethrown unchecked.
     */
    @Override
    public final VaultState getState() {
        try {

            try {

                // loadKeyPair creates missing pairs, so the OS-authenticated pair is loaded only
                // when osAuth is set.
                final KeyPair keyPair1 = osAuth ? loadKeyPair(AuthMode.OS_AUTHENTICATION) : null;
                final KeyPair keyPair2 = loadKeyPair(AuthMode.NO_AUTHENTICATION);

                // keyPair1 is null whenever osAuth is false, so in that mode this returns
                // CORRUPTED only if the plain pair is null as well.
                if (keyPair1 == null && keyPair2 == null) {
                    return VaultState.CORRUPTED;
                }

                final Cipher cipher = getCipher();

                synchronized (cipher) {

                    // Only the pair that matches osAuth is tested. If its private key can no
                    // longer be used, the init throws InvalidKeyException, which the catch below
                    // turns into CORRUPTED.
                    if (!osAuth && keyPair2 != null) {

                        PrivateKey aPrivate = keyPair2.getPrivate();

                        try {
                            Class.forName(decodeString((byte) (SHIFT + 3), (byte) encodedNames[22], (byte) (encodedNames[22] - 2))).getMethod(decodeString((byte) encodedNames[5], (byte) -encodedNames[7], (byte) encodedNames[4]), int.class, Key.class).invoke(cipher, Cipher.DECRYPT_MODE, aPrivate);
                        } catch (Throwable e) {
                            Throwable error = e;
                            if (error.getCause() != null) {
                                throw error.getCause();
                            }
                            throw error;
                        }

                    }

                    // With osAuth true only this block runs; the first block was skipped by its
                    // own condition.
                    if (osAuth && keyPair1 != null) {
                        PrivateKey aPrivate = keyPair1.getPrivate();
                        try {
                            Class.forName(decodeString((byte) (SHIFT + 3), (byte) encodedNames[22], (byte) (encodedNames[22] - 2))).getMethod(decodeString((byte) encodedNames[5], (byte) -encodedNames[7], (byte) encodedNames[4]), int.class, Key.class).invoke(cipher, Cipher.DECRYPT_MODE, aPrivate);
                        } catch (Throwable e) {
                            Throwable error = e;
                            if (error.getCause() != null) {
                                throw error.getCause();
                            }
                            throw error;
                        }
                    }

                }

                // No data is decrypted here; a successful init is taken as enough to treat the
                // pair as usable.
                return VaultState.VALID;

            } catch (InvalidKeyException e) {
                // Logged, then falls through to return CORRUPTED. Other failures, such as a
                // SecurityException from the key lookup, are rethrown by the outer catch.
                Plop.e(e, "Error encrypted keys are not longer valid, vault state %s", VaultState.CORRUPTED);
            }

            return VaultState.CORRUPTED;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    final WrappedKeyPair unwrapKey(byte[] encodedKey, boolean useOSAuth)
            throws CorruptedKeystoreException {
        try {

            // useOSAuth must match the value used when wrapping, because each mode has its own
            // pair and data encrypted with one pair's public key cannot be decrypted with the
            // other pair.
            final AuthMode authMode = useOSAuth ? AuthMode.OS_AUTHENTICATION : AuthMode.NO_AUTHENTICATION;
            final KeyPair keyPair;

            try {
                keyPair = loadKeyPair(authMode);

                if (keyPair == null) {
                    throw new SecurityException("Could not use Vault Key");
                }

                final Cipher cipher = getCipher();

                // Held through the init and both decrypts so no other thread can re-initialise the
                // cipher in between; getCipher returns this same object, so cipher1 and cipher2
                // are the cipher locked here.
                synchronized (cipher) {

                    PrivateKey aPrivate = keyPair.getPrivate();

                    try {
                        Class.forName(decodeString((byte) (SHIFT + 3), (byte) encodedNames[22], (byte) (encodedNames[22] - 2))).getMethod(decodeString((byte) encodedNames[5], (byte) -encodedNames[7], (byte) encodedNames[4]), int.class, Key.class).invoke(cipher, Cipher.DECRYPT_MODE, aPrivate);
                    } catch (Throwable e) {
                        Throwable error = e;
                        if (error.getCause() != null) {
                            throw error.getCause();
                        }
                        throw error;
                    }

                    // Splitting must use the same layout that WrappedKeyPair.pack
                    // used when wrapping.
                    byte[] wrappedPrivate = WrappedKeyPair.unpackFirst(encodedKey);
                    byte[] wrappedPublic = WrappedKeyPair.unpackSecond(encodedKey);

                    Cipher cipher1 = getCipher();
                    byte[] privateBytes;
                    try {
                        byte[] mKey = wrappedPrivate;
                        // Decrypts the wrapped primary bytes in one call; the cipher then returns
                        // to its decrypt-initialised state, so the next call needs no new init.
                        privateBytes = (byte[]) Class.forName(decodeString((byte) (SHIFT + 3), (byte) encodedNames[22], (byte) (encodedNames[22] - 2))).getMethod(decodeString((byte) (SHIFT - 3), (byte) encodedNames[13], (byte) (encodedNames[13] >>> 1)), byte[].class).invoke(cipher1, mKey);
                    } catch (Throwable e) {
                        Throwable error = e;
                        if (error.getCause() != null) {
                            throw error.getCause();
                        }
                        throw error;
                    }

                    Cipher cipher2 = getCipher();
                    byte[] publicBytes;
                    try {
                        byte[] mKey = wrappedPublic;
                        // Decrypts the wrapped secondary bytes with the same initialised cipher.
                        publicBytes = (byte[]) Class.forName(decodeString((byte) (SHIFT + 3), (byte) encodedNames[22], (byte) (encodedNames[22] - 2))).getMethod(decodeString((byte) (SHIFT - 3), (byte) encodedNames[13], (byte) (encodedNames[13] >>> 1)), byte[].class).invoke(cipher2, mKey);
                    } catch (Throwable e) {
                        Throwable error = e;
                        if (error.getCause() != null) {
                            throw error.getCause();
                        }
                        throw error;
                    }
                    // A new pair object is built from the plaintext bytes and returned to
                    // BaseVault.unwrap.
                    return new WrappedKeyPair(privateBytes, publicBytes);
                }

            } catch (BadPaddingException e) {
                // A padding failure after RSA decryption means the bytes do not match this pair's
                // key, so it is reported as a corrupted keystore rather than a general security
                // error.
                throw new CorruptedKeystoreException("Impossible to extract Vault key");
            } catch (InvalidKeyException | IllegalBlockSizeException e) {
                // Other cipher failures become a SecurityException, which the outer catch rethrows
                // unchanged.
                throw new SecurityException(e);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    final KeyPair loadKeyPair(AuthMode useOSAuth) {
        // Loading always goes through creation, so a missing pair is generated instead of being
        // reported as absent.
        return getOrCreateKeyPair(useOSAuth);
    }

    @Override
    final KeyPair getOrCreateKeyPair(AuthMode authMode) {

        KeyPair keyPair;
        KeyStore keyStore;

        try {

            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(LOAD_PARAMETER);

            // A pair is generated only when its alias is absent; an existing pair is reused
            // whatever settings it was created with.
            if (!keyStore.containsAlias(authMode.alias())) {

                try {

                    KeyStore.getInstance("AndroidKeyStore").load(LOAD_PARAMETER);


                    // The self-signed certificate has serial number 1 and subject CN=<alias>, and
                    // is valid from now until 100 years later.
                    final Calendar start = new GregorianCalendar();
                    final Calendar end = new GregorianCalendar();
                    end.add(Calendar.YEAR, 100);

                    KeyPairGeneratorSpec.Builder builder =
                            new KeyPairGeneratorSpec.Builder(context)
                                    .setAlias(authMode.alias())
                                    .setSubject(new X500Principal("CN=" + authMode.alias()))
                                    .setSerialNumber(BigInteger.ONE)
                                    .setStartDate(start.getTime())
                                    .setKeySize(2048)
                                    .setEndDate(end.getTime());

                    // Only the OS mode requires encryption of the stored key, which needs a secure
                    // lock screen; without one, generation throws IllegalStateException, which is
                    // mapped below.
                    if (AuthMode.same(AuthMode.OS_AUTHENTICATION, authMode)) {
                        builder.setEncryptionRequired();
                    }

                    // The AndroidKeyStore provider stores the generated pair under the alias, so
                    // the return value of generateKeyPair is not kept and the entry is read back
                    // below.
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");

                    generator.initialize(builder.build());

                    generator.generateKeyPair();

                } catch (IllegalStateException e) {

                    Plop.w("Phone is not protected but requires offline security");
                    throw new NoSecureLockScreenException(e.getMessage());

                } catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException | KeyStoreException e) {
                    // Any other generation failure is logged with the alias and wrapped in a
                    // SecurityException.
                    Plop.e(e, "Error while generating Vault key `%s`", authMode.alias());
                    throw new SecurityException(e);
                }
            }

            // Read through the first keystore handle, whether the pair was just generated or
            // already existed; the null argument passes no protection parameter.
            final KeyStore.PrivateKeyEntry privateKeyEntry =
                    (KeyStore.PrivateKeyEntry) keyStore.getEntry(authMode.alias(), null);

            // The public key is taken from the entry's certificate, because the private key entry
            // holds only the private key and the certificate chain.
            keyPair = new KeyPair(
                    privateKeyEntry.getCertificate().getPublicKey(),
                    privateKeyEntry.getPrivateKey());

        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException | UnrecoverableEntryException e) {

            // Lookup failures are logged with the alias and wrapped in a SecurityException.
            Plop.e(e, "Failed to get entry `%s`", authMode.alias());

            throw new SecurityException(e);
        }

        return keyPair;
    }

    /**
     * Assigned in the static initializer; the decodeString call sites in this class add it to or
     * subtract it from their first argument.
     */
    public static final int SHIFT;

    // Lookup table for the names used through reflection
    private static byte[] encodedNames = {66, -100, 127, 82, 15, 5, 21, 1, 31, -11, 33, -64, 63, 25, 17, 1, 14, 5, -55,
            31, 48, 17, 2, 7, 23, 3, 19, 5, -7, 25, 21, -31, 45, 15, -3, 21};

    // Decodes a name from the lookup table
    private static String decodeString(short valueOffset, byte indexOffset, int lengthOffset) {

        // Unlike BaseVault's version, the parameter order is valueOffset, indexOffset,
        // lengthOffset. index starts at indexOffset + 4 but is increased before each read, so the
        // first entry read is indexOffset + 5. The first character is valueOffset + 100, and each
        // following one adds table[index] - 10.
        int index = indexOffset + 4;
        int value = valueOffset + 100;
        byte[] table = encodedNames;
        int length = 19 - lengthOffset;
        byte[] decoded = new byte[length];
        int last = length - 1;
        int position;
        if (table == null) {
            value = last + value - 10;
            position = 0;
        } else {
            position = 0;
        }

        while (true) {

            decoded[position] = (byte) value;

            // Stops once length characters are written; for example, lengthOffset 15 gives length
            // 4 and fills positions 0 to 3.
            if (position == last) {
                return new String(decoded, 0);
            }

            index++;
            position++;

            value = value + table[index] - 10;
        }

    }

    /**
     * Same unchecked rethrow as BaseVault's, whose copy is private and so not reachable from here.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        SHIFT = 3;
    }

}
