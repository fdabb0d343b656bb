package com.solraria.kaas.library.executor;

import com.solraria.kaas.library.Utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Default {@link ThreadExecutor} implementation. Provides a default executor using
 * its own ThreadPool.
 */
@Singleton
public final class KaasExecutorImpl implements ThreadExecutor {

    /**
     * Unit for the keep-alive value of 10 that is passed to the pool below.
     */
    private static final TimeUnit keepAliveTimeUnit = TimeUnit.SECONDS;

    private final BlockingQueue<Runnable> workQueue;
    private final ThreadFactory threadFactory;
    private final ThreadPoolExecutor executor;

    /**
     * Default constructor.
     */
    @Inject
    public KaasExecutorImpl() {
        workQueue = new LinkedBlockingQueue<>();
        threadFactory = new RabbitThreadFactory();
        // Core size 3, maximum 5. Threads above the core count end after 10 idle seconds. Work
        // waits in workQueue.
        executor = new ThreadPoolExecutor(3, 5, 10, keepAliveTimeUnit, workQueue,
                threadFactory);
    }

    /**
     * Executes work. The Runnable will be executed in one
     * of 3 to 5 Threads that this implementation maintains.
     *
     * @param runnable Work, to be executed.
     */
    @Override
    public void execute(Runnable runnable) {
        // Rejecting null here gives callers an IllegalArgumentException with a message instead of
        // the pool's own exception.
        if (Utils.isNull(runnable)) {
            throw new IllegalArgumentException("Runnable to execute cannot be null");
        }
        executor.execute(runnable);
    }

    // Rabbit Thread Factory
    static final class RabbitThreadFactory implements ThreadFactory {
        /**
         * A counter that belongs to this factory, so thread names restart at 0 for each factory
         * instance.
         */
        private int threadCount;
        RabbitThreadFactory() {
            threadCount = 0;
        }

        // Changes output to rabbit_x naming convention; synchronized, as callers of execute may
        // create workers at the same time
        @Override
        public synchronized Thread newThread(Runnable runnable) {
            // The post-increment names the first thread rabbit_0, then rabbit_1, and so on.
            return new Thread(runnable, "rabbit_" + threadCount++);
        }
    }
}
