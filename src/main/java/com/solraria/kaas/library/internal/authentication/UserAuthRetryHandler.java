/*
 * Turns the error stream of a TLS session attempt into retry signals. An error caused by missing
 * user authentication prompts the UserAuthenticationController, and a confirmed prompt emits true
 * so the session is resubscribed. Every other case becomes an error that ends retrying. Both the
 * Android keystore exception and the library's own UserNotAuthenticatedException count as auth
 * errors.
 */
package com.solraria.kaas.library.internal.authentication;

import android.os.Build;
import android.security.keystore.UserNotAuthenticatedException;

import com.solraria.kaas.library.Checks;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

final class UserAuthRetryHandler implements Function<Flowable<Throwable>, Publisher<Boolean>> {

    /**
     * May be absent; in that case auth errors are passed on unchanged instead of prompting.
     */
    private UserAuthenticationController userAuthController;

    UserAuthRetryHandler(UserAuthenticationController userAuthController) {
        this.userAuthController = userAuthController;
    }

    @Override
    public Publisher<Boolean> apply(Flowable<Throwable> throwableFlowable) throws Exception {
        // The first stage keeps only auth errors that can be handled; the second prompts the user
        // for each of them and emits true when that prompt succeeds.
        return throwableFlowable
                .flatMap((Throwable e) -> retryOnAuthError(userAuthController, e))
                .flatMap((Throwable e) -> requestAuthentication(userAuthController, e));
    }

    @NonNull
    private static Publisher<Throwable> retryOnAuthError(UserAuthenticationController userAuthController,
                                                         Throwable e) throws Exception {
        // The Android keystore exception class exists only from API 23 (M), so that check is
        // guarded by the SDK level; the library's own exception is checked on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && e instanceof UserNotAuthenticatedException) {
            if (Checks.isAbsent(userAuthController)) {
                Plop.e(e, "No implementation from UserAuthenticationController` provided");
                return Flowable.error(e);
            } else {
                return Flowable.just(e);
            }
        } else if (e instanceof com.solraria.kaas.core.security.exception.UserNotAuthenticatedException) {
            if (Checks.isAbsent(userAuthController)) {
                Plop.e(e, "No implementation from UserAuthenticationController` provided");
                return Flowable.error(e);
            } else {
                return Flowable.just(e);
            }
        } else {
            return Flowable.error(e);
        }
    }

    @NonNull
    private Publisher<Boolean> requestAuthentication(UserAuthenticationController userAuthController,
                                                     Throwable e) throws Exception {
        // on timeout the pending authentication request is cancelled and the retries end with a
        // TimeoutException
        return userAuthController.requestUserAuthentication()
                .timeout(2, TimeUnit.MINUTES, subscriber -> cancelAuthentication(userAuthController, subscriber))
                .flatMap((Boolean authenticated) -> mapAuthResult(e, authenticated));
    }

    @NonNull
    private static Publisher<Boolean> mapAuthResult(Throwable e, Boolean authenticated) throws Exception {
        // A refused prompt re-emits the original exception, so the session fails with the auth
        // error rather than a generic one.
        if (!authenticated) {
            return Flowable.error(e);
        }

        return Flowable.just(true);
    }

    /**
     * Fallback publisher for the two-minute timeout: it asks the controller to drop its pending
     * prompt, then hands the waiting subscriber a TimeoutException.
     */
    private static void cancelAuthentication(UserAuthenticationController userAuthController,
                                             Subscriber<? super Boolean> subscriber) {
        userAuthController.requestCancelAuthentication();
        Flowable.<Boolean>error(new TimeoutException()).subscribe(subscriber);
    }
}
