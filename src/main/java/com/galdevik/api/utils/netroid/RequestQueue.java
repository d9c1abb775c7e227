/*
 * Runs each added Request on a pool of three daemon threads and posts its callbacks to the main
 * looper: onStart when added, then onError or onSuccess with what perform returned, then onFinish.
 * The DiskCache given at construction is passed to every request's perform, so all requests of one
 * queue share it. The constructor is package-private, so queues come from Netroid.newRequestQueue.
 */
package com.galdevik.api.utils.netroid;

import android.os.Handler;
import android.os.Looper;

import com.galdevik.api.utils.netroid.cache.DiskCache;
import com.galdevik.api.utils.netroid.error.NetError;
import com.galdevik.api.utils.netroid.request.Request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests on a few background threads and delivers their callbacks on the main thread.
 */
public class RequestQueue {

    private static final int THREAD_COUNT = 3;

    private final DiskCache cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor;

    RequestQueue(DiskCache cache) {
        this.cache = cache;
        final AtomicInteger count = new AtomicInteger();
        // At most three requests run at once; later ones wait in the pool's queue. Daemon threads,
        // named netroid-1, netroid-2 and so on, do not keep the process alive.
        executor = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "netroid-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void add(final Request<?> request) {
        final NetCallback callback = request.getCallback();
        // Posted before the task reaches the pool, so on the main looper onStart is queued ahead
        // of the result post made by deliver.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object response = null;
                NetError error = null;
                try {
                    response = request.perform(cache);
                } catch (NetError e) {
                    error = e;
                } catch (RuntimeException e) {
                    // Unchecked failures in perform become a NetError, so they still reach onError
                    // and onFinish instead of escaping the worker thread.
                    error = new NetError(e.toString(), e);
                }
                deliver(callback, response, error);
            }
        });
    }

    private void deliver(final NetCallback callback, final Object response, final NetError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (error != null) {
                        callback.onError(error);
                    } else {
                        callback.onSuccess(response);
                    }
                } finally {
                    // In finally, so onFinish runs even when onSuccess or onError throws; that
                    // exception still goes on to the main thread.
                    callback.onFinish();
                }
            }
        });
    }

    /** Lets running requests end and takes no new ones. */
    public void stop() {
        executor.shutdown();
    }
}
