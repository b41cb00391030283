package com.cynovia.sitibv.dpp.russianews.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A thread pool specific to networking to ensure a cap to the amount of networking that
 * are running.
 */
@Singleton
public class NetworkExecutor implements Executor {
    /**
     * Core equals max, so at most 5 threads run at once. The unbounded queue holds extra tasks
     * instead of rejecting them.
     */
    private ThreadPoolExecutor _instance = new ThreadPoolExecutor(5, 5, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), ThreadUtils.getNamedThreadFactory("NetworkExecutor"));

    @Inject
    public NetworkExecutor() {
        // Core threads also stop after 1 second idle, so an unused pool keeps no threads.
        _instance.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable command) {
        _instance.execute(command);
    }
}
