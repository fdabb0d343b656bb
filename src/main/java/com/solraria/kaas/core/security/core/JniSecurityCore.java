/*
 * Bridges Java to a native security library, which is loaded once with the class and initialised
 * once per instance. Two byte pipelines pass through it: IO input and DESFire input are pushed
 * into native code, and native code answers through private callbacks that log the bytes as hex
 * and forward them to the registered output or data listener. Native code also reports TLS session
 * and DESFire authentication status through callbacks that cache the latest value and notify a
 * listener. Registering a status listener immediately replays the cached value. Key generation,
 * signing, signature checks and session writes are thin pass-throughs to native methods.
 */
package com.solraria.kaas.core.security.core;

import android.util.Log;

import com.solraria.kaas.core.security.data.BytePair;
import com.solraria.kaas.logging.Plop;

final class JniSecurityCore {
    private SessionStatusListener sessionStatusListener;
    private OutputListener ioOutputListener;
    private DataListener dataListener;
    private OutputListener desfireOutputListener;
    private DataListener desfireDataListener;
    private AuthenticationStatusListener authenticationStatusListener;
    /**
     * Starts as CLOSED with no alert and is reset to that value by closeSession. Otherwise it is
     * replaced only by jniSessionStatusCallback.
     */
    private TlsStatus sessionStatus = TlsStatus.of(TlsStatus.SessionState.CLOSED,
            TlsStatus.AlertLevel.NO_LEVEL, TlsStatus.AlertDescription.NO_DESCRIPTION);
    /**
     * Starts closed with no error and is restored to that by resetDesfire. Otherwise it is
     * replaced only by jniAuthenticationStatusCallback.
     */
    private AuthenticationStatus authenticationStatus = AuthenticationStatus.of(AuthenticationStatus.Status.AUTHENTICATION_CLOSED, AuthenticationStatus.ErrorCode.NO_ERROR);

    static {
        // Runs once when the class is initialised, so every native method below depends on this
        // library. If the library cannot be found, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("native-security-client");
    }

    JniSecurityCore() {
        // Native setup runs before any other method can be called on this instance.
        jniInit();
    }

    private native void jniInit();

    /**
     * Implemented by receivers of bytes that native code emits. One registered instance serves the
     * IO pipeline and another serves the DESFire pipeline.
     */
    public static interface OutputListener {
        void onOutput(byte[] out);
    }

    public final void setIoOutputListener(OutputListener listener) {
        Plop.v("Register IO Output");
        ioOutputListener = listener;
    }

    public final void setDesfireOutputListener(OutputListener listener) {
        Plop.v("Register Desfire IO Output");
        desfireOutputListener = listener;
    }

    public static interface DataListener {
        void onDataReceived(byte[] data);
    }

    public final void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    public static interface SessionStatusListener {
        void onSessionStatusChanged(TlsStatus status);
    }

    public final void setSessionStatusListener(SessionStatusListener listener) {
        sessionStatusListener = listener;
        // The new listener gets the cached status at once, so it knows the current state without
        // waiting for the next native change. Passing null throws NullPointerException here, after
        // the field has already been assigned.
        listener.onSessionStatusChanged(sessionStatus);
    }

    public static interface AuthenticationStatusListener {
        void onAuthenticationStatusChanged(AuthenticationStatus status);
    }

    public final void setAuthenticationStatusListener(AuthenticationStatusListener listener) {
        authenticationStatusListener = listener;
        // Same replay as for session status: the cached authentication status is delivered
        // immediately, and a null listener throws after it is stored.
        listener.onAuthenticationStatusChanged(authenticationStatus);
    }

    public final TlsStatus getSessionStatus() {
        return sessionStatus;
    }

    /**
     * Logs the input as hex, then hands it to native code and returns the native int result
     * unchanged.
     */
    public final int ioInput(byte[] input) {
        Plop.v(String.format(">>> Client IN : %s", RestClientDeviceUpdater.toHex(input)));
        return jniIoInput(input);
    }

    private native int jniIoInput(byte[] in);

    public final int desfireInput(byte[] input) {
        Plop.v(String.format(">>> Desfire client IN : %s", RestClientDeviceUpdater.toHex(input)));
        return jniDesfireIoInput(input);
    }

    private native int jniDesfireIoInput(byte[] in);

    private native BytePair jniGenerateEccKey();

    public final BytePair generateEccKey() {
        return jniGenerateEccKey();
    }

    private native byte[] jniSignData(byte[] data, byte[] key);

    public final byte[] signData(byte[] data, byte[] key) {
        return jniSignData(data, key);
    }

    private native int jniVerifySignature(byte[] data, byte[] sign, byte[] key);

    /**
     * Returns the native int result as is; its meaning is defined on the native side.
     */
    public final int verifySignature(byte[] data, byte[] sign, byte[] key) {
        return jniVerifySignature(data, sign, key);
    }

    public static interface HandshakeCallback {
        void onHandshakeResult(int result);
    }

    private native void jniOpenSession(byte[] deviceRootCaCert, byte[] ssoRootCaCert, HandshakeCallback callback);

    /**
     * The method returns nothing, so the handshake outcome reaches the caller only through
     * HandshakeCallback as an int.
     */
    public final void openSession(byte[] deviceRootCaCert, byte[] ssoRootCaCert, HandshakeCallback callback) {
        jniOpenSession(deviceRootCaCert, ssoRootCaCert, callback);
    }

    public static interface AuthenticationCallback {
        void onAuthenticationResult(int result, int error);
    }

    private native void jniDesfireAuthentication(byte[] keyId, byte[] cardId, byte[] cardDesfireChallenge, AuthenticationCallback callback);

    public final void authenticate(byte[] keyId, byte[] cardId, byte[] cardDesfireChallenge, AuthenticationCallback callback) {
        jniDesfireAuthentication(keyId, cardId, cardDesfireChallenge, callback);
    }

    private native int jniWriteData(byte[] data);

    public final int writeData(byte[] data) {
        return jniWriteData(data);
    }

    private native void jniCloseSession();

    public final void closeSession() {
        // The cache is reset before the native close, so getSessionStatus reads CLOSED even if
        // native code reports nothing afterwards. The registered listener is not told about this
        // reset.
        sessionStatus = TlsStatus.of(TlsStatus.SessionState.CLOSED, TlsStatus.AlertLevel.NO_LEVEL,
                TlsStatus.AlertDescription.NO_DESCRIPTION);
        jniCloseSession();
    }

    private native void jniDesfireReset();

    public final void resetDesfire() {
        // As in closeSession, the cached status is reset without notifying the authentication
        // listener.
        authenticationStatus = AuthenticationStatus.of(AuthenticationStatus.Status.AUTHENTICATION_CLOSED, AuthenticationStatus.ErrorCode.NO_ERROR);
        jniDesfireReset();
    }

    @SuppressWarnings("unused") // Used by jni
    private void jniDataReceivedCallback(byte[] data) {
        Plop.v(String.format("Data received %s", RestClientDeviceUpdater.toHex(data)));
        // Received data is dropped with only a log line when no listener is registered.
        if (dataListener != null) {
            dataListener.onDataReceived(data);
        }
    }

    @SuppressWarnings("unused") // Used by jni
    private void jniIoOutputCallback(byte[] data) {
        Plop.v(String.format("<<< Client OUT : %s", RestClientDeviceUpdater.toHex(data)));
        if (ioOutputListener != null) {
            ioOutputListener.onOutput(data);
        }
    }

    @SuppressWarnings("unused") // Used by jni
    private void jniSessionStatusCallback(int status, int process, int error) {
        // Each native int is mapped through fromCode: status to session state, process to alert
        // level and error to alert description. The result replaces the cache before the listener
        // sees it, so getSessionStatus already matches during the callback.
        sessionStatus = TlsStatus.of(
                TlsStatus.SessionState.fromCode(status),
                TlsStatus.AlertLevel.fromCode(process),
                TlsStatus.AlertDescription.fromCode(error));
        Plop.v(String.format("TLS session status changed to %s", sessionStatus.toString()));
        if (sessionStatusListener != null) {
            sessionStatusListener.onSessionStatusChanged(sessionStatus);
        }
    }

    @SuppressWarnings("unused") // Used by jni
    private void jniDesfireDataReceivedCallback(byte[] data) {
        Plop.v(String.format("Desfire data received %s", RestClientDeviceUpdater.toHex(data)));
        // With no listener, the bytes are only logged.
        if (desfireDataListener != null) {
            desfireDataListener.onDataReceived(data);
        }
    }

    @SuppressWarnings("unused") // Used by jni
    private void jniDesfireIoOutputCallback(byte[] data) {
        Plop.v(String.format("<<< Desfire client OUT : %s", RestClientDeviceUpdater.toHex(data)));
        if (desfireOutputListener != null) {
            desfireOutputListener.onOutput(data);
        }
    }

    @SuppressWarnings("unused") // Used by jni
    private void jniAuthenticationStatusCallback(int status, int error) {
        // Both codes are mapped through fromCode and cached before notification. This status is
        // logged at info level, unlike the verbose byte traces.
        authenticationStatus = AuthenticationStatus.of(AuthenticationStatus.Status.fromCode(status), AuthenticationStatus.ErrorCode.fromCode(error));
        Plop.i(String.format("Desfire authentication status changed to %s", authenticationStatus.toString()));
        if (authenticationStatusListener != null) {
            authenticationStatusListener.onAuthenticationStatusChanged(authenticationStatus);
        }
    }

    @SuppressWarnings("unused") // Used by jni
    private void jniLogCallback(int logLevel, String tag, String message) {
        // The native tag is applied before the message is logged. Levels follow the
        // android.util.Log constants, and any other value throws IllegalArgumentException after
        // the tag has already been set.
        Plop.tag(tag);
        switch (logLevel) {
            case Log.VERBOSE:
                Plop.v(message);
                break;
            case Log.DEBUG:
                Plop.d(message);
                break;
            case Log.INFO:
                Plop.i(message);
                break;
            case Log.WARN:
                Plop.w(message);
                break;
            case Log.ERROR:
                Plop.e(message);
                break;
            case Log.ASSERT:
                Plop.wtf(message);
                break;
            default:
                throw new IllegalArgumentException("Invalid level value");
        }
    }
}
