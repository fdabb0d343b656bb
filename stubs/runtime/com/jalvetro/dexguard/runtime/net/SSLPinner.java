/*
 * Stand-in for DexGuard's runtime certificate pinner, as PinnedResponseLoader calls it. This build
 * configures no pins, so it pins nothing and says so.
 */
package com.jalvetro.dexguard.runtime.net;

import javax.net.ssl.HttpsURLConnection;

public class SSLPinner {
    public boolean pinHttpsURLConnection(HttpsURLConnection connection) {
        return false;
    }
}
