package com.solraria.kaas.library.push;

import io.reactivex.Single;

/**
 * Gives the push token that the session request carries.
 */
public interface PushController {
    /**
     * NoPushController returns false here and fails every getPushToken call.
     */
    boolean isEnabled();

    Single<String> getPushToken();
}
