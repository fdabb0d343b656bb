/*
 * Stand-in for the native library "native-security-client": a Robolectric shadow of
 * JniSecurityCore, registered for every run in robolectric.properties, so the real class runs with
 * these natives (its System.loadLibrary is a no-op in Robolectric). Each instance owns at most one
 * phone-side SecureChannel, and reports to the Java side through its private jni*Callback methods.
 * The Desfire natives have no caller and are not written.
 */
package com.solraria.kaas.core.security.core;

import com.solraria.kaas.core.security.data.BytePair;

import java.security.KeyPair;
import java.security.PublicKey;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "com.solraria.kaas.core.security.core.JniSecurityCore", isInAndroidSdk = false)
public class ShadowJniSecurityCore {
    @RealObject
    private Object real;
    private SecureChannel channel;
    private JniSecurityCore.HandshakeCallback handshakeCallback;

    @Implementation
    protected void jniInit() {
    }

    @Implementation
    protected BytePair jniGenerateEccKey() {
        KeyPair pair = SecureChannel.generateKeyPair();
        return new BytePair(SecureChannel.privateKeyPem(pair), SecureChannel.publicKeyPem(pair.getPublic()));
    }

    /** The callers pass the data and the phone private key PEM; the signature is DER. */
    @Implementation
    protected byte[] jniSignData(byte[] data, byte[] privateKey) {
        KeyPair pair = SecureChannel.parsePrivateKeyPem(privateKey);
        return pair == null ? null : SecureChannel.sign(data, pair.getPrivate());
    }

    /** 0 valid, -1 invalid or unreadable signature, -2 unreadable key. */
    @Implementation
    protected int jniVerifySignature(byte[] data, byte[] signature, byte[] key) {
        PublicKey publicKey = SecureChannel.parsePublicKey(key);
        if (publicKey == null) {
            return -2;
        }
        return SecureChannel.verify(data, signature, publicKey) ? 0 : -1;
    }

    /** The callers pass the phone private key PEM and the vehicle public key. */
    @Implementation
    protected synchronized void jniOpenSession(byte[] phonePrivateKey, byte[] vehiclePublicKey,
            JniSecurityCore.HandshakeCallback callback) {
        KeyPair phone = phonePrivateKey == null ? null : SecureChannel.parsePrivateKeyPem(phonePrivateKey);
        PublicKey vehicle = vehiclePublicKey == null ? null : SecureChannel.parsePublicKey(vehiclePublicKey);
        if (phone == null || vehicle == null) {
            callback.onHandshakeResult(-2);
            return;
        }
        handshakeCallback = callback;
        channel = SecureChannel.client(phone, vehicle, new SecureChannel.Listener() {
            @Override
            public void output(byte[] bytes) {
                callback("jniIoOutputCallback", bytes);
            }

            @Override
            public void data(byte[] plaintext) {
                callback("jniDataReceivedCallback", plaintext);
            }

            @Override
            public void status(int state, int level, int description) {
                ReflectionHelpers.callInstanceMethod(real, "jniSessionStatusCallback",
                        ClassParameter.from(int.class, state), ClassParameter.from(int.class, level),
                        ClassParameter.from(int.class, description));
                // The status is reported first, so the session reads OPEN when the result arrives.
                if (handshakeCallback != null && state != SecureChannel.HANDSHAKE_ON_GOING) {
                    JniSecurityCore.HandshakeCallback pending = handshakeCallback;
                    handshakeCallback = null;
                    pending.onHandshakeResult(state == SecureChannel.OPEN ? 0 : -3);
                }
            }
        });
        channel.start();
    }

    @Implementation
    protected synchronized int jniIoInput(byte[] input) {
        return channel == null ? -1 : channel.input(input);
    }

    @Implementation
    protected synchronized int jniWriteData(byte[] data) {
        return channel == null ? -1 : channel.write(data);
    }

    /** Drops the session; a pending handshake result is dropped without a call. */
    @Implementation
    protected synchronized void jniCloseSession() {
        handshakeCallback = null;
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }

    private void callback(String name, byte[] bytes) {
        ReflectionHelpers.callInstanceMethod(real, name, ClassParameter.from(byte[].class, bytes));
    }
}
