package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.core.security.exception.UserNotAuthenticatedException;
import com.solraria.kaas.library.Checks;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

/**
 * <h4>Reactive Stream RetryFunction</h4>
 * <ul>
 *   <li>Retries after requesting user authentication or lock screen setup</li>
 *   <li>Times out after two minutes and cancels a pending authentication</li>
 *   <li>Uses a {@link UserAuthenticationController} instance to
 *   cancel/request user authentication</li>
 * </ul>
 */

final class AuthenticationRetryFunction implements
    Function<Flowable<Throwable>, Publisher<Object>> {

  private UserAuthenticationController authenticationController;

  AuthenticationRetryFunction(UserAuthenticationController authenticationController) {
    this.authenticationController = authenticationController;
  }

  @Override
  public final Publisher<Object> apply(Flowable<Throwable> flowable) throws Exception {
    // The two minute timeout covers the whole retry stream, waits for user action included; on
    // expiry any pending authentication is cancelled and the stream errors with a TimeoutException.
    return flowable.flatMap(throwable -> retryOnError(authenticationController, throwable))
        .timeout(2, TimeUnit.MINUTES,
            subscriber -> cancelAuthentication(authenticationController, subscriber));
  }

  private static void cancelAuthentication(UserAuthenticationController authenticationController,
      Subscriber subscriber) {
    // With no controller there is nothing to cancel.
    if (Checks.isNotNull(authenticationController)) {
      authenticationController.requestCancelAuthentication();
    }
    Flowable.error(new TimeoutException()).subscribe(subscriber);
  }

  private static Publisher retryOnError(UserAuthenticationController authenticationController,
      Throwable throwable) throws Exception {
    // No controller means no way to ask the user, so every error ends the stream.
    if (Checks.isNull(authenticationController)) {
      return Flowable.error(throwable);
    }

    // if not authenticated, return user authentication request
    if (throwable instanceof UserNotAuthenticatedException) {
      Plop.w("Request for user authentication");
      // Whatever this publisher emits triggers a new attempt; if it errors, the original chain
      // fails.
      return authenticationController.requestUserAuthentication();
    }

    // no secure lockscreen is set, so return request for screenlock setup
    if (throwable instanceof NoSecureLockScreenException) {
      Plop.w("Request for user to setup lock screen");
      return authenticationController.requestSecureLockScreen();
    }

    // Any other error is passed on and is not retried.
    return Flowable.error(throwable);
  }
}
