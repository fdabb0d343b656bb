package com.solraria.kaas.library.internal.timesync;

import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeoutException;

import org.reactivestreams.Publisher;

// Resubscribes on timeouts until the retry limit is reached; other errors are passed on.
final class TimeoutRetryFunction implements Function<Flowable<Throwable>, Publisher<?>> {

    /**
     * The limit given to the constructor.
     */
    private int maxRetries = 5;
    /**
     * The count survives across resubscriptions and resets only when the limit is reached, so one
     * instance must not be reused for separate chains.
     */
    private int retryCount = 1;

    TimeoutRetryFunction(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Publisher<?> apply(Flowable<Throwable> throwableFlowable) {
        return throwableFlowable.flatMap((Function<Throwable, Publisher<?>>) error ->
                retryOrFail(maxRetries, error));
    }

    private Publisher<?> retryOrFail(int maxRetries, Throwable error) throws Exception {
        Publisher<?> result;
        // Counting starts at 1, so at most maxRetries - 1 retries happen before failing.
        if (retryCount >= maxRetries)  {
            Plop.e("Time synchronization reach maximum retry");
            retryCount = 1;
            result = Flowable.error(error);
        }
        else {
            if (error instanceof TimeoutException) {
                Plop.w("Time synchronization retrying...");
                retryCount += 1;
                // Emitting any item tells retryWhen to resubscribe to the source.
                result = Flowable.just(error);
            } else {
                result = Flowable.error(error);
            }
        }
        return result;
    }
}
