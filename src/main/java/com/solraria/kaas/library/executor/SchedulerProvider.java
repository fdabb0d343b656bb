package com.solraria.kaas.library.executor;

import io.reactivex.Scheduler;

/**
 * Provides RxJava schedulers.
 */
public interface SchedulerProvider {
    /**
     * scheduler provider
     */
    Scheduler scheduler();
}
