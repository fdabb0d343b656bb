/*
 * Stand-in for the secure channel of the native library "native-security-client": both ends of a
 * small channel between the phone and the vehicle, used by ShadowJniSecurityCore (phone side) and by
 * the vehicle stand-in (vehicle side). It is not TLS, but does the same work: each side proves its
 * P-256 key through an ECDH agreement between the two static keys and fresh nonces, and records are
 * sealed with AES-128-GCM. Status and alert numbers are those of TLS 1.2, as core.TlsStatus reads
 * them. Also the key helpers of the library: P-256 keys in the PEM layouts the Java side expects, and
 * ECDSA-SHA256 signatures.
 *
 * Records: type (1 byte), body length (2 bytes), body. HELLO = nonce (16) + own public key (DER
 * SubjectPublicKeyInfo); FINISHED and DATA = AES-GCM sealed; ALERT = level + description.
 * Phone: HELLO ->; vehicle: <- HELLO + FINISHED, or <- ALERT when the phone key is not accepted;
 * phone: FINISHED -> (or ALERT when the vehicle key is not the expected one), then both are OPEN.
 * One instance carries one session; a new connection takes a new instance.
 */
package com.solraria.kaas.core.security.core;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecureChannel {

    /** Session states, as TlsStatus.SessionState codes. */
    public static final int OPEN = 1, HANDSHAKE_ON_GOING = 2, CLOSED = 3;
    /** Alert levels and descriptions, as TlsStatus codes. */
    public static final int NO_LEVEL = -1, WARNING = 1, FATAL = 2;
    public static final int NO_DESCRIPTION = -1, CLOSE_NOTIFY = 0, UNEXPECTED_MESSAGE = 10, BAD_RECORD_MAC = 20,
            BAD_CERTIFICATE = 42, DECODE_ERROR = 50, DECRYPT_ERROR = 51, INTERNAL_ERROR = 80;

    /** What the channel hands out. All calls come from inside input, write, start or close. */
    public interface Listener {
        /** Bytes to carry to the other side. */
        void output(byte[] bytes);

        /** Application data received from the other side. */
        void data(byte[] plaintext);

        /** New session state, with the alert that caused it, if any. */
        void status(int state, int level, int description);
    }

    private static final int HELLO = 1, FINISHED = 2, DATA = 3, ALERT = 21;
    /** A vehicle side that waits for the phone's hello. */
    private static final int LISTENING = 0;
    private static final int NONCE_SIZE = 16;
    private static final byte[] SPKI_PREFIX = hex("3059301306072a8648ce3d020106082a8648ce3d030107034200");
    private static final byte[] SEC1_PREFIX = hex("30770201010420");
    private static final byte[] SEC1_MIDDLE = hex("a00a06082a8648ce3d030107a144034200");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final boolean client;
    private final KeyPair own;
    private final PublicKey expectedPeer;
    private final Predicate<PublicKey> acceptedPeer;
    private final Listener listener;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private int state;
    private byte[] clientHello;
    private byte[] transcript;
    private SecretKeySpec sendKey;
    private SecretKeySpec receiveKey;
    private long sendSequence;
    private long receiveSequence;

    private SecureChannel(boolean client, KeyPair own, PublicKey expectedPeer, Predicate<PublicKey> acceptedPeer,
            Listener listener) {
        this.client = client;
        this.own = own;
        this.expectedPeer = expectedPeer;
        this.acceptedPeer = acceptedPeer;
        this.listener = listener;
        this.state = client ? CLOSED : LISTENING;
    }

    /** The phone side: it opens the channel with start() and accepts only the vehicle key given. */
    public static SecureChannel client(KeyPair phone, PublicKey vehicle, Listener listener) {
        return new SecureChannel(true, phone, vehicle, null, listener);
    }

    /** The vehicle side: it answers a phone whose public key the predicate accepts. */
    public static SecureChannel server(KeyPair vehicle, Predicate<PublicKey> acceptedPhone, Listener listener) {
        return new SecureChannel(false, vehicle, null, acceptedPhone, listener);
    }

    public synchronized void start() {
        state = HANDSHAKE_ON_GOING;
        listener.status(HANDSHAKE_ON_GOING, NO_LEVEL, NO_DESCRIPTION);
        clientHello = hello();
        listener.output(record(HELLO, clientHello));
    }

    public synchronized boolean isOpen() {
        return state == OPEN;
    }

    /**
     * Takes any slice of the byte stream from the other side. Returns 0, -1 for no session or bad
     * input, -2 when a record fails to open, -4 when an alert was received.
     */
    public synchronized int input(byte[] bytes) {
        if (state == CLOSED) {
            return -1;
        }
        pending.write(bytes, 0, bytes.length);
        byte[] buffer = pending.toByteArray();
        int offset = 0;
        int result = 0;
        while (result == 0 && buffer.length - offset >= 3) {
            int length = (buffer[offset + 1] & 0xFF) << 8 | buffer[offset + 2] & 0xFF;
            if (buffer.length - offset - 3 < length) {
                break;
            }
            int type = buffer[offset];
            byte[] body = Arrays.copyOfRange(buffer, offset + 3, offset + 3 + length);
            offset += 3 + length;
            result = handle(type, body);
        }
        pending.reset();
        if (result == 0) {
            pending.write(buffer, offset, buffer.length - offset);
        }
        return result;
    }

    /** Seals the data into one record. Returns 0, or -1 when the channel is not open. */
    public synchronized int write(byte[] plaintext) {
        if (state != OPEN) {
            return -1;
        }
        try {
            listener.output(record(DATA, seal(plaintext)));
            return 0;
        } catch (GeneralSecurityException e) {
            return fail(INTERNAL_ERROR, -1);
        }
    }

    /** Sends close_notify when open and drops the session. */
    public synchronized void close() {
        if (state == OPEN) {
            listener.output(record(ALERT, new byte[] {WARNING, CLOSE_NOTIFY}));
        }
        state = CLOSED;
    }

    private int handle(int type, byte[] body) {
        try {
            if (type == ALERT && body.length == 2) {
                boolean wasOpen = state == OPEN;
                state = CLOSED;
                listener.status(CLOSED, body[0], body[1]);
                if (wasOpen && body[1] == CLOSE_NOTIFY) {
                    listener.output(record(ALERT, new byte[] {WARNING, CLOSE_NOTIFY}));
                }
                return -4;
            }
            if (type == HELLO && state == LISTENING) {
                return serverHello(body);
            }
            if (type == HELLO && client && state == HANDSHAKE_ON_GOING && sendKey == null) {
                return clientKeys(body);
            }
            if (type == FINISHED && state == HANDSHAKE_ON_GOING && receiveKey != null) {
                if (!Arrays.equals(open(body), transcript)) {
                    return fail(DECRYPT_ERROR, -2);
                }
                if (client) {
                    listener.output(record(FINISHED, seal(transcript)));
                }
                state = OPEN;
                listener.status(OPEN, NO_LEVEL, NO_DESCRIPTION);
                return 0;
            }
            if (type == DATA && state == OPEN) {
                listener.data(open(body));
                return 0;
            }
            return fail(UNEXPECTED_MESSAGE, -1);
        } catch (javax.crypto.AEADBadTagException e) {
            return fail(BAD_RECORD_MAC, -2);
        } catch (GeneralSecurityException | RuntimeException e) {
            return fail(DECODE_ERROR, -1);
        }
    }

    private int serverHello(byte[] body) throws GeneralSecurityException {
        clientHello = body;
        PublicKey phone = peerKey(body);
        if (phone == null || !acceptedPeer.test(phone)) {
            return fail(BAD_CERTIFICATE, -1);
        }
        state = HANDSHAKE_ON_GOING;
        listener.status(HANDSHAKE_ON_GOING, NO_LEVEL, NO_DESCRIPTION);
        byte[] serverHello = hello();
        deriveKeys(phone, serverHello);
        ByteArrayOutputStream flight = new ByteArrayOutputStream();
        flight.writeBytes(record(HELLO, serverHello));
        flight.writeBytes(record(FINISHED, seal(transcript)));
        listener.output(flight.toByteArray());
        return 0;
    }

    private int clientKeys(byte[] serverHello) throws GeneralSecurityException {
        PublicKey vehicle = peerKey(serverHello);
        if (vehicle == null || !Arrays.equals(vehicle.getEncoded(), expectedPeer.getEncoded())) {
            return fail(BAD_CERTIFICATE, -1);
        }
        deriveKeys(vehicle, serverHello);
        return 0;
    }

    /** Keys from ECDH of the two static keys and both hellos; one AES key per direction. */
    private void deriveKeys(PublicKey peer, byte[] serverHello) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own.getPrivate());
        agreement.doPhase(peer, true);
        transcript = sha256(clientHello, serverHello);
        byte[] master = sha256(agreement.generateSecret(), transcript);
        SecretKeySpec clientKey = new SecretKeySpec(sha256(master, new byte[] {'c'}), 0, 16, "AES");
        SecretKeySpec serverKey = new SecretKeySpec(sha256(master, new byte[] {'s'}), 0, 16, "AES");
        sendKey = client ? clientKey : serverKey;
        receiveKey = client ? serverKey : clientKey;
    }

    /** Sends a fatal alert, ends the session and reports it; returns the given result. */
    private int fail(int description, int result) {
        listener.output(record(ALERT, new byte[] {FATAL, (byte) description}));
        state = CLOSED;
        listener.status(CLOSED, FATAL, description);
        return result;
    }

    private byte[] hello() {
        byte[] nonce = new byte[NONCE_SIZE];
        RANDOM.nextBytes(nonce);
        return concat(nonce, own.getPublic().getEncoded());
    }

    private static PublicKey peerKey(byte[] hello) {
        return parsePublicKey(Arrays.copyOfRange(hello, NONCE_SIZE, hello.length));
    }

    private byte[] seal(byte[] plaintext) throws GeneralSecurityException {
        return gcm(Cipher.ENCRYPT_MODE, sendKey, sendSequence++, plaintext);
    }

    private byte[] open(byte[] sealed) throws GeneralSecurityException {
        return gcm(Cipher.DECRYPT_MODE, receiveKey, receiveSequence++, sealed);
    }

    private static byte[] gcm(int mode, SecretKeySpec key, long sequence, byte[] input)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "SunJCE");
        cipher.init(mode, key, new GCMParameterSpec(128, ByteBuffer.allocate(12).putLong(4, sequence).array()));
        return cipher.doFinal(input);
    }

    private static byte[] record(int type, byte[] body) {
        return ByteBuffer.allocate(3 + body.length).put((byte) type).putShort((short) body.length).put(body).array();
    }

    // Keys and signatures, as the native library hands them to the Java side

    public static KeyPair generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Public key PEM in the layout of the native library: 64-column Base64, final newline, NUL. */
    public static byte[] publicKeyPem(PublicKey key) {
        return pem("PUBLIC KEY", key.getEncoded());
    }

    /** SEC1 "EC PRIVATE KEY" PEM holding the private value and the public point, NUL ended. */
    public static byte[] privateKeyPem(KeyPair pair) {
        byte[] d = unsigned32(((ECPrivateKey) pair.getPrivate()).getS());
        return pem("EC PRIVATE KEY", concat(SEC1_PREFIX, d, SEC1_MIDDLE, point(pair.getPublic())));
    }

    /** The key pair of a privateKeyPem, or null when it is not one. */
    public static KeyPair parsePrivateKeyPem(byte[] pem) {
        try {
            byte[] der = pemBody(pem);
            int pointAt = SEC1_PREFIX.length + 32 + SEC1_MIDDLE.length;
            if (der.length != pointAt + 65
                    || !Arrays.equals(Arrays.copyOf(der, SEC1_PREFIX.length), SEC1_PREFIX)) {
                return null;
            }
            ECPublicKey publicKey = (ECPublicKey) parsePublicKey(Arrays.copyOfRange(der, pointAt, der.length));
            BigInteger s = new BigInteger(1, Arrays.copyOfRange(der, SEC1_PREFIX.length, SEC1_PREFIX.length + 32));
            PrivateKey privateKey = KeyFactory.getInstance("EC")
                    .generatePrivate(new ECPrivateKeySpec(s, publicKey.getParams()));
            return new KeyPair(publicKey, privateKey);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** A P-256 public key given as DER SubjectPublicKeyInfo, PEM or raw 04|X|Y point; null if none. */
    public static PublicKey parsePublicKey(byte[] key) {
        try {
            byte[] der = new String(key, StandardCharsets.US_ASCII).startsWith("-----BEGIN") ? pemBody(key) : key;
            if (der.length == 65 && der[0] == 4) {
                der = concat(SPKI_PREFIX, der);
            }
            ECPublicKey publicKey = (ECPublicKey) KeyFactory.getInstance("EC")
                    .generatePublic(new X509EncodedKeySpec(der));
            return publicKey.getParams().getCurve().getField().getFieldSize() == 256 ? publicKey : null;
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    public static byte[] sign(byte[] data, PrivateKey key) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ECDSA-SHA256 over data with a DER signature; a signature that does not parse is invalid. */
    public static boolean verify(byte[] data, byte[] signature, PublicKey key) {
        try {
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private static byte[] pem(String label, byte[] der) {
        String body = Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der);
        return ("-----BEGIN " + label + "-----\n" + body + "\n-----END " + label + "-----\n\0")
                .getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] pemBody(byte[] pem) {
        StringBuilder body = new StringBuilder();
        for (String line : new String(pem, StandardCharsets.US_ASCII).split("\n")) {
            if (!line.startsWith("-----") && !line.startsWith("\0")) {
                body.append(line.trim());
            }
        }
        return Base64.getDecoder().decode(body.toString());
    }

    private static byte[] point(PublicKey key) {
        byte[] spki = key.getEncoded();
        return Arrays.copyOfRange(spki, spki.length - 65, spki.length);
    }

    private static byte[] unsigned32(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] out = new byte[32];
        int length = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - length, out, 32 - length, length);
        return out;
    }

    private static byte[] sha256(byte[]... parts) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256", "SUN");
        for (byte[] part : parts) {
            digest.update(part);
        }
        return digest.digest();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    private static byte[] hex(String text) {
        return HexFormat.of().parseHex(text);
    }
}
