package com.cynovia.sitibv.dpp.russianews.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * An {@link Executor} that uses a {@link Executors#newCachedThreadPool() cached thread pool}
 * to execute all {@link Runnable}s.
 */
@Singleton
public class BackgroundExecutor implements Executor {
    /**
     * The cached pool has no thread cap. Idle threads are reused, and threads are named
     * "BackgroundExecutor-Thread-0", "-1" and so on.
     */
    private Executor _instance = Executors.newCachedThreadPool(
            ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));

    @Inject
    public BackgroundExecutor() {
        // intentionally empty
    }

    @Override
    public void execute(Runnable command) {
        _instance.execute(command);
    }
}
