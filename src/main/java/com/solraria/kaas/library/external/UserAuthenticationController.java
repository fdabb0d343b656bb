package com.solraria.kaas.library.external;

import io.reactivex.Flowable;

/**
 * Provided by the app: asks the user to authenticate (or to set a secure lock screen) when the
 * phone key needs it.
 */
public interface UserAuthenticationController {
    /**
     * Supplied by the app, so when and how often each Boolean is emitted depends on its
     * implementation.
     */
    Flowable<Boolean> requestUserAuthentication();

    Flowable<Boolean> requestSecureLockScreen();

    void requestCancelAuthentication();
}
