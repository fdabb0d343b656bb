/*
 * Stand-in for DexGuard's runtime listener of pinning failures, as PinnedResponseLoader calls it.
 */
package com.jalvetro.dexguard.runtime.net;

public interface WrongSSLCertificateListener {
    void onWrongCertificate();
}
