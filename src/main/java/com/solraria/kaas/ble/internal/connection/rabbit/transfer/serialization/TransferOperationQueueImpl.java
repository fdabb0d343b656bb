/*
 * Serialises Single operations by chaining each new subscription behind a completion signal left
 * by the one subscribed before it.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.CompletableSubject;

import javax.inject.Inject;

/**
 * Each operation starts once the one subscribed before it has ended, however it ended.
 */
public final class TransferOperationQueueImpl implements TransferOperationQueue {
    /**
     * Completion signal of the most recently subscribed operation. It starts completed, so the
     * first operation runs at once.
     */
    private Completable tail = Completable.complete();

    @Inject
    public TransferOperationQueueImpl() {
    }

    @Override
    public <T> Single<T> queue(Single<T> operation) {
        return Single.defer(() -> {
            CompletableSubject done = CompletableSubject.create();
            Completable previous;
            // Swapping tail under the lock gives each subscription its own predecessor, so two
            // concurrent subscribers cannot both wait on the same operation.
            synchronized (this) {
                previous = tail;
                tail = done;
            }
            // doFinally fires on success, error and disposal, so a failed or cancelled operation
            // never stalls the ones queued after it.
            return previous.andThen(operation).doFinally(done::onComplete);
        });
    }
}
