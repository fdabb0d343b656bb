/*
 * Stand-in for the phone's AndroidKeyStore, which Robolectric lacks: a JCA provider named
 * "AndroidKeyStore" that keeps its entries in memory and hands out real JDK keys, so the default
 * providers run the ciphers. It offers what the app asks of the keystore: KeyStore, KeyGenerator
 * AES and KeyPairGenerator RSA with a KeyGenParameterSpec, and KeyFactory RSA to KeyInfo. Like the
 * phone, it refuses a key that needs user authentication when no secure lock screen is set.
 * KeyStoreHost installs it before each test's Application is created.
 */
package no.dalnorel.host;

import android.app.KeyguardManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import org.robolectric.RuntimeEnvironment;

/**
 * Holds every entry in three static maps shared by all provider instances: Aes and Rsa generate a
 * key from a KeyGenParameterSpec and record the key, the spec and, for RSA, a one-certificate
 * chain under the spec's alias; Store reads and deletes those entries by alias; Info builds a
 * KeyInfo from the stored spec.
 */
public final class FakeAndroidKeyStore extends Provider {
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();
    private static final Map<String, Certificate[]> CHAINS = new ConcurrentHashMap<>();
    private static final Map<String, KeyGenParameterSpec> SPECS = new ConcurrentHashMap<>();

    public FakeAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore for the Robolectric phone");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Aes.class.getName());
        put("KeyPairGenerator.RSA", Rsa.class.getName());
        put("KeyFactory.RSA", Info.class.getName());
    }

    /** Adds the provider last, replacing one left by another class loader; idempotent. */
    public static synchronized void install() {
        Provider installed = Security.getProvider("AndroidKeyStore");
        if (installed != null && installed.getClass() != FakeAndroidKeyStore.class) {
            Security.removeProvider("AndroidKeyStore");
            installed = null;
        }
        if (installed == null) {
            Security.addProvider(new FakeAndroidKeyStore());
        }
    }

    private static void store(KeyGenParameterSpec spec, Key key, Certificate[] chain) {
        KEYS.put(spec.getKeystoreAlias(), key);
        SPECS.put(spec.getKeystoreAlias(), spec);
        if (chain != null) {
            CHAINS.put(spec.getKeystoreAlias(), chain);
        }
    }

    private static KeyGenParameterSpec spec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
        }
        return (KeyGenParameterSpec) params;
    }

    /** The self-signed certificate of a keystore key pair, reduced to what callers read: its key. */
    static final class PublicKeyCertificate extends Certificate {
        private final PublicKey key;

        PublicKeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override
        public byte[] getEncoded() {
            return key.getEncoded();
        }

        /**
         * A real X.509 certificate checks its signature against the given key and throws on a
         * mismatch; this one returns without checking anything.
         */
        @Override
        public void verify(PublicKey key) {
        }

        @Override
        public void verify(PublicKey key, String provider) {
        }

        @Override
        public String toString() {
            return "KeystoreCertificate(" + key.getAlgorithm() + ")";
        }

        @Override
        public PublicKey getPublicKey() {
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return CHAINS.get(alias);
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = CHAINS.get(alias);
            return chain == null ? null : chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // The real AndroidKeyStore returns the time the entry was created; this returns the
            // current time on each call.
            return KEYS.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, key);
            if (chain != null) {
                CHAINS.put(alias, chain);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate certificate) {
            CHAINS.put(alias, new Certificate[] {certificate});
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
            CHAINS.remove(alias);
            SPECS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias) || CHAINS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return !KEYS.containsKey(alias) && CHAINS.containsKey(alias);
        }

        @Override
        public String engineGetCertificateAlias(Certificate certificate) {
            for (Map.Entry<String, Certificate[]> entry : CHAINS.entrySet()) {
                if (entry.getValue()[0].equals(certificate)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class Aes extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("KeyGenParameterSpec required");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("KeyGenParameterSpec required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            // Unlike the phone, this AES generator does not refuse a spec that needs user
            // authentication when no secure lock screen is set; only the RSA generator below
            // checks this.
            spec = spec(params);
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                generator.init(spec.getKeySize() > 0 ? spec.getKeySize() : 256);
                // Real AndroidKeyStore keys return null from getEncoded; this plain JDK key
                // exposes its key bytes.
                SecretKey key = generator.generateKey();
                store(spec, key, null);
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Rsa extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keySize, SecureRandom random) {
            throw new IllegalStateException("KeyGenParameterSpec required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            KeyGenParameterSpec requested = spec(params);
            KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
            if (requested.isUserAuthenticationRequired() && !keyguard.isDeviceSecure()) {
                throw new InvalidAlgorithmParameterException("Secure lock screen must be enabled to create keys"
                        + " requiring user authentication");
            }
            spec = requested;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair pair = generator.generateKeyPair();
                store(spec, pair.getPrivate(), new Certificate[] {new PublicKeyCertificate(pair.getPublic())});
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** KeyInfo of a stored private key, from the spec it was made with; nothing is in secure hardware. */
    public static final class Info extends KeyFactorySpi {
        @Override
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> type) throws InvalidKeySpecException {
            for (Map.Entry<String, Key> entry : KEYS.entrySet()) {
                KeyGenParameterSpec spec = SPECS.get(entry.getKey());
                if (entry.getValue().equals(key) && spec != null && type == KeyInfo.class) {
                    return type.cast(new KeyInfo(entry.getKey(), false, KeyProperties.ORIGIN_GENERATED,
                            spec.getKeySize(), spec.getKeyValidityStart(), spec.getKeyValidityForOriginationEnd(),
                            spec.getKeyValidityForConsumptionEnd(), spec.getPurposes(),
                            spec.getEncryptionPaddings(), spec.getSignaturePaddings(),
                            spec.isDigestsSpecified() ? spec.getDigests() : new String[0],
                            spec.getBlockModes(), spec.isUserAuthenticationRequired(),
                            spec.getUserAuthenticationValidityDurationSeconds(), spec.getUserAuthenticationType(),
                            false, spec.isUserAuthenticationValidWhileOnBody(), spec.isUnlockedDeviceRequired(),
                            spec.isUserPresenceRequired(), spec.isInvalidatedByBiometricEnrollment(),
                            spec.isUserConfirmationRequired(), KeyProperties.SECURITY_LEVEL_SOFTWARE, 0));
                }
            }
            throw new InvalidKeySpecException("Not a key of this keystore");
        }

        @Override
        protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Keystore keys are generated, not imported");
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Keystore keys are generated, not imported");
        }

        @Override
        protected Key engineTranslateKey(Key key) {
            return key;
        }
    }
}
