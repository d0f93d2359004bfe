/*
 * Shared executors and a main-thread handler live as static singletons: a cached pool that starts
 * threads on demand and reuses idle ones, a one-thread executor for reports, and
 * executeOnUiThread, which queues a runnable on the main looper and returns without waiting for
 * it.
 */
package com.xl.basic.coreutils.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XLThreadPool {
    private static final ExecutorService sExecutorService = Executors.newCachedThreadPool();
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    public static class ForReport {
        /** One thread, so reports go out in the order they were made. */
        public static final ExecutorService sSingleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    public static ExecutorService getExecutorService() {
        return sExecutorService;
    }

    public static void executeOnUiThread(Runnable runnable) {
        sUiHandler.post(runnable);
    }
}
