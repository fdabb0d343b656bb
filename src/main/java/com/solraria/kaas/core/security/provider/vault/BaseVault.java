/*
 * Implements the vault's wrap, unwrap and reset over one shared RSA cipher, and leaves key-pair
 * lookup and unwrapping to subclasses. wrap accepts only a WrappedKeyPair, takes the cipher's
 * monitor and calls wrapKeys. wrapKeys picks the keystore pair for the auth mode, initialises the
 * cipher with that pair's public key, and encrypts the primary and secondary byte arrays before
 * packing them into one array. getCipher builds the cipher once and caches it, so every caller,
 * subclasses included, locks and uses the same object. Any run of init and encrypt or decrypt
 * calls must therefore sit inside a synchronized block on that object. Cipher methods are reached
 * through names decoded from a byte table at call time, and checked exceptions leave through
 * sneakyThrow.
 */
package com.solraria.kaas.core.security.provider.vault;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.SecurityException;
import com.solraria.kaas.logging.Plop;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Base access to the security vault, wrapping local keys with an RSA key pair from the Android keystore
 */
public abstract class BaseVault implements Vault {

    // Lookup table for the names used through reflection
    private static byte[] encodedNames = {40, 62, 16, 63, 15, 5, 21, 8, 25, -33, 47, 15, 11, -9, 23, -1, 12, 1, 31,
            -11, 33, -64, 63, 25, 17, 1, 14, 5, -55, 31, 48, 17, 2, 7, 23, 5, -7, 25, 21, -31, 45, 15, -3, 21};

    public static final int BASE_SHIFT;

    /**
     * Only WrappedKeyPair keys can be wrapped; the key object is updated in place with the
     * wrapped bytes and returned, so callers get back the same instance they passed in.
     */
    @Override
    public final WrappedKey wrap(WrappedKey key, boolean useOSAuth) {

        if (key instanceof WrappedKeyPair) {

            // Locks the cached cipher so another thread cannot re-initialise it between the init
            // and the two encrypt calls in wrapKeys; getCipher returns this same instance each
            // time.
            synchronized (getCipher()) {
                // The packed ciphertext is stored with setData on the same instance that is then
                // returned.
                key.setData(wrapKeys((WrappedKeyPair) key, useOSAuth));
            }

        } else {
            throw new UnsupportedOperationException("Unknown implementation of LocalKey");
        }

        return key;
    }

    @Override
    public final WrappedKey unwrap(WrappedKey key, boolean useOSAuth) throws CorruptedKeystoreException {

        if (key instanceof WrappedKeyPair) {
            // unwrapKey receives only the packed bytes from getData and builds its own result
            // object, so the key passed in is not changed.
            return unwrapKey(key.getData(), useOSAuth);
        } else {
            throw new UnsupportedOperationException("Unknown implementation of LocalKey");
        }
    }

    @Override
    public final void reset() {

        // reset opens its own keystore handle; if it cannot be loaded, the error is logged and
        // nothing is deleted.
        KeyStore androidKeyStore;
        try {
            androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
            androidKeyStore.load(LOAD_PARAMETER);
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            Plop.e(e, "Could not instantiate %s to reset Vault", "AndroidKeyStore");
            return;
        }

        // Each alias is handled on its own: a missing alias is skipped, and a failure deleting one
        // is logged while the loop still tries the other.
        for (AuthMode mode : Arrays.asList(AuthMode.NO_AUTHENTICATION, AuthMode.OS_AUTHENTICATION)) {
            try {
                if (androidKeyStore.containsAlias(mode.alias())) {
                    androidKeyStore.deleteEntry(mode.alias());
                }
            } catch (KeyStoreException e) {
                Plop.e("Exception while trying to reset the Keystore when deleting %s", mode.toString());
            }
        }
    }

    /**
     * Cached cipher, null until the first successful getCipher call; nothing shown clears it
     * again.
     */
    private Cipher rsaCipher;

    /**
     * Synchronized on the vault so that two first callers cannot create two ciphers; this lock is
     * separate from the cipher's own monitor that wrap and the subclass take.
     */
    final synchronized Cipher getCipher() {
        try {

            if (rsaCipher != null) return rsaCipher;

            try {

                Cipher cipher;
                try {
                    // Looks up a class and a static method by decoded name, calls it with the
                    // RSA/ECB/PKCS1Padding transformation, and casts the result to Cipher.
                    cipher = ((Cipher) Class.forName(decodeString((byte) (encodedNames[17] - 1), (byte) encodedNames[6], (byte) (encodedNames[33] - 1))).getMethod(decodeString((byte) encodedNames[7], (byte) encodedNames[18], (byte) -encodedNames[42]), String.class).invoke(null, "RSA/ECB/PKCS1Padding"));
                } catch (Throwable e) {
                    // Reflection wraps a failure of the invoked method in an exception whose cause
                    // is the real error, so the cause is rethrown to let the catch below see
                    // NoSuchAlgorithmException or NoSuchPaddingException; an error with no cause
                    // is rethrown as it is.
                    Throwable error = e;
                    if (error.getCause() != null) {
                        throw error.getCause();
                    }
                    throw error;
                }

                rsaCipher = cipher;

                return cipher;

            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                // The failure is logged and replaced by a SecurityException, so the cached field
                // stays null and the next call tries again.
                Plop.e(e);
                throw new SecurityException("Could not instantiate cipher");
            }
        } catch (Throwable e) {
            // Any other Throwable, including the SecurityException above, is rethrown unchanged
            // without being declared.
            throw sneakyThrow(e);
        }
    }

    private byte[] wrapKeys(WrappedKeyPair key, boolean useOSAuth) {
        try {

            final AuthMode authMode = useOSAuth ? AuthMode.OS_AUTHENTICATION : AuthMode.NO_AUTHENTICATION;

            final KeyPair keyPair;
            try {

                keyPair = loadKeyPair(authMode);
                // A null pair stops wrapping with a SecurityException before the cipher is
                // touched.
                if (keyPair == null) {
                    throw new SecurityException("Could not use Vault Key");
                }

                // wrap holds the shared cipher's lock around the init call and the two encrypt
                // calls that follow, as the decrypt paths do.
                Cipher cipher = getCipher();

                PublicKey aPublic = keyPair.getPublic();

                try {
                    // Initialises the shared cipher for encryption with the pair's public key;
                    // both encrypt calls below rely on this mode.
                    Class.forName(decodeString((byte) (encodedNames[17] - 1), (byte) encodedNames[6], (byte) (encodedNames[33] - 1))).getMethod(decodeString((byte) encodedNames[4], (byte) (encodedNames[20] + 1), (byte) encodedNames[5]), int.class, Key.class).invoke(cipher, Cipher.ENCRYPT_MODE, aPublic);
                } catch (Throwable e) {
                    Throwable error = e;
                    if (error.getCause() != null) {
                        throw error.getCause();
                    }
                    throw error;
                }

                Cipher cipher2 = getCipher();

                byte[] wrappedPrivate;
                byte[] privateBytes = key.getPrimary();
                try {
                    // Encrypts the primary bytes in one call. With PKCS#1 v1.5 padding, one call
                    // takes at most the key size in bytes minus 11, for example 256 - 11 = 245
                    // bytes for a 2048-bit key; longer input fails with IllegalBlockSizeException.
                    byte[] encryptedPrivate = (byte[]) Class.forName(decodeString((byte) (encodedNames[17] - 1), (byte) encodedNames[6], (byte) (encodedNames[33] - 1))).getMethod(decodeString((byte) encodedNames[16], (byte) (encodedNames[17] - 1), (byte) (encodedNames[17] - 1)), byte[].class).invoke(cipher2, privateBytes);
                    wrappedPrivate = encryptedPrivate;
                } catch (Throwable e) {
                    Throwable error = e;
                    if (error.getCause() != null) {
                        throw error.getCause();
                    }
                    throw error;
                }

                Cipher cipher3 = getCipher();

                byte[] wrappedPublic;
                byte[] publicBytes = key.getSecondary();
                try {
                    // A cipher returns to its initialised state after each completed call, so the
                    // secondary bytes need no second init.
                    byte[] encryptedPublic = (byte[]) Class.forName(decodeString((byte) (encodedNames[17] - 1), (byte) encodedNames[6], (byte) (encodedNames[33] - 1))).getMethod(decodeString((byte) encodedNames[16], (byte) (encodedNames[17] - 1), (byte) (encodedNames[17] - 1)), byte[].class).invoke(cipher3, publicBytes);
                    wrappedPublic = encryptedPublic;
                } catch (Throwable e) {
                    Throwable error = e;
                    if (error.getCause() != null) {
                        throw error.getCause();
                    }
                    throw error;
                }

                // The layout written by pack must match what unpackFirst and unpackSecond read
                // when unwrapping.
                return WrappedKeyPair.pack(wrappedPrivate, wrappedPublic);

            } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {

                // Cipher failures are logged with the alias and rethrown as a SecurityException;
                // other errors pass through the outer catch unchanged.
                Plop.e(e, "Error while trying to wrap the KeyPair for `%s`", authMode.alias());

                throw new SecurityException(e);

            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    abstract KeyPair loadKeyPair(AuthMode useOSAuth);

    abstract KeyPair getOrCreateKeyPair(AuthMode useOSAuth);

    abstract WrappedKeyPair unwrapKey(byte[] bytes, boolean useOSAuth)
            throws CorruptedKeystoreException;

    // Decodes a name from the lookup table
    private static String decodeString(int lengthOffset, byte indexOffset, short valueOffset) {
        // Builds a string of 19 - lengthOffset characters. The first character is valueOffset +
        // 100, and each following one adds table[index] - 10 to the previous value, with index
        // starting at 38 - indexOffset and rising by one per character. Through the String(byte[],
        // int) constructor each byte becomes a char with a zero high byte. Callers cast their
        // arguments to byte, so a sum outside -128..127 wraps before it is widened here.
        byte[] table = encodedNames;
        int value = valueOffset + 100;
        int length = 19 - lengthOffset;
        int index = 38 - indexOffset;
        byte[] decoded = new byte[length];
        int position;
        if (table == null) {
            value = index + length - 10;
            position = 0;
            index++;
        } else {
            position = 0;
        }
        while (true) {
            int next = position + 1;
            decoded[position] = (byte) value;
            if (next == length) {
                return new String(decoded, 0);
            }
            value = value + table[index] - 10;
            position = next;
            index++;
        }
    }

    /**
     * The unchecked cast lets a checked Throwable leave a method that does not declare it. The
     * RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler treats
     * the path as ended, although the method itself never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        BASE_SHIFT = 145;
    }

}
