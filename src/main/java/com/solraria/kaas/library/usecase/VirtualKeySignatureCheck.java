/*
 * Verifies one virtual key's middleware signature over the bytes from GetVirtualKeys.toBytes,
 * using the middleware public key kept in preferences. A valid key is emitted unchanged and an
 * invalid one becomes a SecurityException, wrapped in a one-item Flowable that suits
 * Flowable.flatMap.
 */
package com.solraria.kaas.library.usecase;

import android.util.Base64;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

final class VirtualKeySignatureCheck implements Function<VirtualKeyPrivate, Publisher<VirtualKeyPrivate>>
{
    private SecurityController      securityController;
    private KaasPreferences          sessionState;

    VirtualKeySignatureCheck(KaasPreferences sessionState, SecurityController securityController)
    {
        this.sessionState      = sessionState;
        this.securityController= securityController;
    }

    @Override
    public final Publisher<VirtualKeyPrivate> apply(VirtualKeyPrivate virtualKey) throws Exception
    {
        // The public key is read and Base64-decoded again on every apply call, so a key updated in
        // preferences takes effect for the next key checked.
        byte[] middlewarePublicKey = Base64.decode(sessionState.getString(KaasPreferences.Key.MIDDLEWARE_PUBLIC, null),
                Base64.DEFAULT);
        byte[] data = GetVirtualKeys.toBytes(virtualKey);
        // The signature arrives Base64-encoded on the key itself and is decoded to raw bytes
        // before verification.
        byte[] signature = Base64.decode(virtualKey.getSignatureMiddleware(), Base64.DEFAULT);

        return securityController.verifyData(data, signature, middlewarePublicKey)
                                 .flatMap(verified ->
                                          {
                                              if (verified)
                                              {
                                                  return Single.just(virtualKey);
                                              }
                                              else
                                              {
                                                  // Failing verification produces an error, not an
                                                  // empty result, so the surrounding flatMap receives
                                                  // that error.
                                                  return Single.error(new com.solraria.kaas.core.security.exception.SecurityException("Invalid virtual key signature"));
                                              }
                                          })
                                 .toFlowable();
    }
}
