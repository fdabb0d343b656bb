/*
 * Decides which TLS session-opening errors are retried after asking the user to authenticate, and
 * is plugged into RxJava's retryWhen. Each upstream error passes first through
 * handleUserNotAuthenticated, which lets only user-not-authenticated errors through, and only when
 * an authentication controller exists. It then passes through requestAuthentication, which prompts
 * the user and emits either a value to resubscribe or an error to stop. Any error emitted in this
 * chain ends the retries with that error.
 */
package com.solraria.kaas.library.internal.authentication;

import android.os.Build;
import android.security.keystore.UserNotAuthenticatedException;

import com.solraria.kaas.library.Checks;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

final class SessionRetryHandler implements Function<Flowable<Throwable>, Publisher<?>> {

    /**
     * May be null; handleUserNotAuthenticated then turns every error into a terminal one, so
     * requestAuthentication is never reached.
     */
    private UserAuthenticationController controller;

    SessionRetryHandler(UserAuthenticationController controller) {
        this.controller = controller;
    }

    @Override
    public final Publisher<?> apply(Flowable<Throwable> errors) throws Exception {

        UserAuthenticationController controller = this.controller;
        return errors
                .flatMap(t -> handleUserNotAuthenticated(controller, t))
                .flatMap(t -> requestAuthentication(controller, t));
    }

    private static Publisher<Throwable> handleUserNotAuthenticated(UserAuthenticationController controller, Throwable t) throws Exception {

        // The Android keystore exception exists only from API 23, so on older devices only the
        // library's own exception type can lead to a prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (t instanceof UserNotAuthenticatedException) {
                if (Checks.isAbsent(controller)) {
                    Plop.e(t, "No implementation from UserAuthenticationController` provided");
                    return Flowable.error(t);
                } else {
                    return Flowable.just(t);
                }
            }
        }

        if (t instanceof com.solraria.kaas.core.security.exception.UserNotAuthenticatedException) {

            if (Checks.isAbsent(controller)) {
                Plop.e(t, "No implementation from UserAuthenticationController` provided");
                return Flowable.error(t);
            } else {
                return Flowable.just(t);
            }
        }

        // Every other error type ends the retries unchanged.
        return Flowable.error(t);
    }

    private Publisher<?> requestAuthentication(UserAuthenticationController controller, Throwable t) throws Exception {

        // on timeout the pending user authentication is cancelled and the retries end with a
        // TimeoutException
        return controller.requestUserAuthentication()
                .timeout(2, TimeUnit.MINUTES, subscriber -> cancelAuthentication(this.controller, subscriber))
                .flatMap(result -> authenticationResult(t, result));
    }

    /**
     * A false result re-emits the original error, so the retries end with it; true emits a value,
     * and retryWhen then resubscribes to open the session again.
     */
    private static Publisher authenticationResult(Throwable t, Boolean result) throws Exception {
        if (!result) {
            return Flowable.error(t);
        }
        return Flowable.just(true);
    }

    private static void cancelAuthentication(UserAuthenticationController controller, Subscriber<? super Boolean> subscriber) {
        controller.requestCancelAuthentication();
        Flowable.<Boolean>error(new TimeoutException()).subscribe(subscriber);
    }
}
