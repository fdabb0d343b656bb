package com.solraria.kaas.library.executor;

import java.util.concurrent.Executor;

/**
 * Provides an executor.
 */
public interface ThreadExecutor extends Executor {
}
