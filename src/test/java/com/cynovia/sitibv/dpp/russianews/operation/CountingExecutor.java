package com.cynovia.sitibv.dpp.russianews.operation;

import static org.junit.Assert.assertEquals;

import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.util.concurrent.atomic.AtomicInteger;

/** The app's executor, counting its unfinished tasks so that a test can wait until a manager is idle. */
public final class CountingExecutor extends BackgroundExecutor {
    private final AtomicInteger _running = new AtomicInteger();

    @Override
    public void execute(Runnable command) {
        _running.incrementAndGet();
        super.execute(() -> {
            try {
                command.run();
            } finally {
                _running.decrementAndGet();
            }
        });
    }

    public void awaitIdle() throws InterruptedException {
        for (int i = 0; i < 3000 && _running.get() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals("tasks still running", 0, _running.get());
    }
}
