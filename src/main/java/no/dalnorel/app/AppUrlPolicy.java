/*
 * Decides whether a link should open inside the app. Relative links, links without an authority,
 * links whose authority exactly equals a fixed list entry, and links matching either pattern all
 * qualify. Both public overloads reduce their URI type to an authority and a relative flag and
 * share one check.
 */
package no.dalnorel.app;

import android.net.Uri;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

public class AppUrlPolicy {
    private static final Pattern ARCOT_3DSECURE_AUTHORITY = Pattern.compile("secure[0-9]+\\.arcot.com");
    private static final Pattern RONNEBY_AUTHORITY = Pattern.compile(".*\\.login\\.town-b\\.example");
    private final Collection<String> mOpenInAppAuthorities;

    /**
     * URI.create throws IllegalArgumentException on a malformed url. getAuthority keeps any port,
     * so the base entry matches only links with the same host and port.
     */
    public AppUrlPolicy(String url) {
        this.mOpenInAppAuthorities = Arrays.asList(
            URI.create(url).getAuthority(),
            "login.microsoftonline.com",
            "device.login.microsoftonline.com",
            "login.town-a.example",
            "auth.carshare.example",
            "auth.carshare-no.example");
    }

    public boolean shouldOpenInApp( final URI uri ){
        return shouldOpenInApp( uri.getAuthority(), !uri.isAbsolute() );
    }

    public boolean shouldOpenInApp( final android.net.Uri uri ){
        return shouldOpenInApp( uri.getAuthority(), uri.isRelative() );
    }

    /**
     * List lookups are exact and case-sensitive, while the patterns must match the whole
     * authority.
     */
    private boolean shouldOpenInApp( final String authority, boolean isRelative ){
        return isRelative || authority == null ||
            mOpenInAppAuthorities.contains( authority )
            || ARCOT_3DSECURE_AUTHORITY.matcher( authority ).matches()
            || RONNEBY_AUTHORITY.matcher( authority ).matches();
    }
}
