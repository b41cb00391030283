package com.cynovia.sitibv.dpp.russianews.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.performance.DpsRunnable;

import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utilities relating to all things threading;
 */
@Singleton
public class ThreadUtils {
    /**
     * Maps each caller's runnable to the DpsRunnable actually posted, so removal can find it. An
     * entry is dropped once its wrapper runs or is removed.
     */
    private static final WeakHashMap<Runnable, DpsRunnable> _runnableMap =
            new WeakHashMap<>();
    private static final Handler _uiHandler =
            new Handler(Looper.getMainLooper());

    private static DpsRunnable wrap(final Runnable runnable) {
        return new DpsRunnable(runnable) {
            @Override
            public void run() {
                synchronized (_runnableMap) {
                    if (_runnableMap.get(runnable) == this) {
                        _runnableMap.remove(runnable);
                    }
                }
                super.run();
            }
        };
    }

    public static ThreadFactory getNamedThreadFactory(final String threadBaseName) {
        return new ThreadFactory() {
            private int count = 0;

            @Override
            public Thread newThread(Runnable r) {
                Thread toReturn = Executors.defaultThreadFactory().newThread(r);
                // Threads are named "<base>-Thread-0", "<base>-Thread-1" and so on, per factory.
                toReturn.setName(threadBaseName + "-Thread-" + count++);
                return toReturn;
            }
        };
    }

    @Inject
    public ThreadUtils() {
        // empty constructor
    }

    /**
     * Checks if the current {@link Thread} is the UI Thread.
     * @return True if the current {@link Thread} is the UI Thread, false otherwise.
     */
    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Guarantees that a runnable will be executed on the UI Thread. If not currently on the UI Thread,
     * posts the runnable to the UI. Otherwise, runs the runnable immediately on the same thread.
     * @param runnable {@link Runnable} to execute.
     */
    public void runOnUiThread(Runnable runnable) {
        Runnable finalRunnable = runnable;
        // With performance logging on, the wrapper is posted instead of the runnable, so the
        // mapping is recorded for later removal.
        if (DpsLogCategory.PERFORMANCE.isEnabled()) {
            synchronized (_runnableMap) {
                finalRunnable = wrap(runnable);
                _runnableMap.put(runnable, (DpsRunnable)finalRunnable);
            }
        }
        // On the main thread, the runnable runs before this method returns instead of being
        // posted.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            finalRunnable.run();
        } else {
            _uiHandler.post(finalRunnable);
        }
    }

    /**
     * Posts the given {@link Runnable} to run on the UI on the next cycle.
     * @param runnable {@link Runnable} to run.
     * @param delay Delay for the {@link Runnable} to run after. If 0, executed immediately.
     * @param removePendingPosts Whether or not to remove any pending instances of the provided {@link Runnable}.
     */
    public void postOnUiThread(Runnable runnable, long delay, boolean removePendingPosts) {
        Runnable finalRunnable = runnable;
        if (removePendingPosts) {
            if (DpsLogCategory.PERFORMANCE.isEnabled()) {
                synchronized (_runnableMap) {
                    finalRunnable = _runnableMap.get(runnable);
                    if (finalRunnable != null) {
                        _runnableMap.remove(runnable);
                    }
                }
            }
            // With logging off, the runnable itself was posted and is removed directly.
            _uiHandler.removeCallbacks(finalRunnable);
        }
        if (DpsLogCategory.PERFORMANCE.isEnabled()) {
            synchronized (_runnableMap) {
                // Each post replaces the map entry, so later removal only reaches the most recent
                // wrapper for this runnable.
                finalRunnable = wrap(runnable);
                _runnableMap.put(runnable, (DpsRunnable)finalRunnable);
            }
        }

        // A delay of 0 or less still posts, so the runnable never runs inline.
        if (delay > 0) {
            _uiHandler.postDelayed(finalRunnable, delay);
        } else {
            _uiHandler.post(finalRunnable);
        }
    }

    /**
     * Convenience method for posting a runnable to execute on the given {@link View}'s handler thread. Just routes
     * to {@link View#post(Runnable)}.
     * @param view {@link View} to post the Runnable to.
     * @param runnable {@link Runnable} to execute.
     */
    public void post(View view, Runnable runnable) {
        view.post(runnable);
    }

    /**
     * Removes any pending executions of the given {@link Runnable} on the UI thread.
     */
    public void removeUiThreadRunnable(Runnable runnable) {
        Runnable finalRunnable = runnable;
        if (DpsLogCategory.PERFORMANCE.isEnabled()) {
            synchronized (_runnableMap) {
                finalRunnable = _runnableMap.get(runnable);
                if (finalRunnable != null) {
                    _runnableMap.remove(runnable);
                }
            }
        }

        // finalRunnable is null only when logging is on and no wrapper was recorded. In that case
        // nothing is removed.
        if (finalRunnable != null) {
            _uiHandler.removeCallbacks(finalRunnable);
        }
    }
}
