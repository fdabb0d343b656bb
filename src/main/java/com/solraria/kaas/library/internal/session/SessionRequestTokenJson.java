/*
 * Plain public fields, one for each value of a session request token, read and written directly
 * with no accessors or checks.
 */
package com.solraria.kaas.library.internal.session;

/**
 * The JSON of a session request token.
 */
public final class SessionRequestTokenJson {
    public int version;
    public String offlinePublicKey;
    public String onlinePublicKey;
    public String phoneBrand;
    public String phoneModel;
    public String phoneOS;
    public String phoneOSVersion;
    public String sdkVersion;
    public String pushProviderToken;
}
