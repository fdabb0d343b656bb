package com.solraria.kaas.library.push;

import io.reactivex.Single;

/**
 * The default when the app enables no push notifications.
 */
public class NoPushController implements PushController {
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public Single<String> getPushToken() {
        // This always fails, so callers should check isEnabled, which is false here, first.
        return Single.error(new IllegalStateException("push notifications are not enabled"));
    }
}
