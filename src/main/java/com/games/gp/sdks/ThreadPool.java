/*
 * One single-thread executor shared by the SDK, so queued tasks run one at a time, in order.
 */
package com.games.gp.sdks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ExecutorService mPool = Executors.newSingleThreadExecutor();

    public static ExecutorService getThreadPool() {
        return mPool;
    }
}
