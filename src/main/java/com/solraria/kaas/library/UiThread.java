/*
 * Gives use cases one Scheduler that posts each task to a Handler on the main Looper, so work
 * observed on it runs on Android's main thread.
 */
package com.solraria.kaas.library;

import android.os.Handler;
import android.os.Looper;

import com.solraria.kaas.library.executor.PostExecutionThread;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Delivers use-case results on the main thread.
 */
public class UiThread implements PostExecutionThread {
    private final Scheduler scheduler = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    public UiThread() {
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }
}
