package com.solraria.kaas.library.executor;

import io.reactivex.Scheduler;

/**
 * Provides RxJava schedulers.
 */
public interface PostExecutionThread {
    /**
     * scheduler provider
     */
    Scheduler getScheduler();
}
