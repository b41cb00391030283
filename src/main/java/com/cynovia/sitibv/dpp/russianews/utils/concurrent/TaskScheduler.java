package com.cynovia.sitibv.dpp.russianews.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Utility class that is able to schedule tasks using an internal {@link TaskQueue} and
 * running a defined number of tasks at the same time.
 */
public class TaskScheduler<T extends Runnable> {

    /**
     * _runningTasks and _taskToWrapper are only touched under this instance's lock.
     */
    private final TaskQueue<T> _queue;
    private final int _maxSimultaneousTasks;
    private final Executor _executor;
    private final Set<T> _runningTasks = new LinkedHashSet<>();

    private boolean _isPaused = false;
    private Map<T, ListenableFuture<Void>> _taskToWrapper = new LinkedHashMap<T, ListenableFuture<Void>>();

    /**
     * Instantiates a new {@link TaskScheduler} for the given {@link TaskQueue} and {@link Executor} to
     * schedule a maximum of the given number of tasks simultaneously.
     */
    public TaskScheduler(Executor executor, TaskQueue<T> queue, int maxSimultaneousTasks) {
        // With a limit of 0, no task could ever leave the queue.
        if (maxSimultaneousTasks < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }
        _executor = executor;
        _queue = queue;
        _maxSimultaneousTasks = maxSimultaneousTasks;
    }

    /**
     * Attempts to schedule the given task. If scheduled, it will be run as soon as a free thread is
     * available.
     */
    public synchronized void schedule(T runnable) {
        // When paused or full, the task waits in the queue until a completion or resume() pulls
        // it.
        if (hasCapacityToRun() && !_isPaused) {
            ListenableFutureTask<Void> futureTask = wrap(runnable);
            // This entry lets cancel() find the future. onTaskComplete removes it again.
            _taskToWrapper.put(runnable, futureTask);
            _runningTasks.add(runnable);
            _executor.execute(futureTask);
        } else {
            _queue.add(runnable);
        }
    }

    /**
     * Resumes scheduled execution for the {@link TaskScheduler}. Has no effect if the scheduler is already
     * running.
     */
    public synchronized void resume() {
        if (_isPaused) {
            _isPaused = false;
            // Queued tasks start here until every free slot is taken.
            T next;
            while (hasCapacityToRun() && (next = _queue.poll()) != null) {
                schedule(next);
            }
        }
    }

    /**
     * Pauses scheduled execution for the {@link TaskScheduler}. All {@link Runnable}s that call
     * {@link #schedule(Runnable)} will be added to the queue and run when {@link #resume()} is called.
     * 
     * <p/>Note that this method does not stop any currently running tasks.
     */
    public synchronized void pause() {
        _isPaused= true;
    }

    /**
     * Checks if the {@link TaskScheduler} is currently paused.
     * @return True if paused, false otherwise.
     */
    public synchronized boolean isPaused() {
        return _isPaused;
    }

    /**
     * Cancels the associated running task immediately. This has no effect if the task is not
     * currently running.
     * @param runnable {@link Runnable} to cancel.
     */
    public synchronized void cancel(Runnable runnable) {
        // Only running tasks have a wrapper, so a queued task is unaffected. Cancelling fires the
        // listener, which frees the slot and starts the next queued task.
        ListenableFuture<Void> wrapper = _taskToWrapper.get(runnable);
        if (wrapper != null) {
            wrapper.cancel(true);
        }
    }

    /**
     * Cancels all running tasks.
     */
    public synchronized void cancelAll() {
        // The queue is cleared first, so the completion listeners fired below find nothing to
        // start.
        _queue.clear();
        for (Iterator<T> i = _runningTasks.iterator(); i.hasNext();) {
            T toCancel = i.next();
            ListenableFuture<Void> wrapper = _taskToWrapper.get(toCancel);
            // Removal goes through the iterator before cancel(true). The listener runs
            // synchronously on this thread and removes the task from _runningTasks. Removing it
            // there while it was still present would break this iteration.
            i.remove();
            // The wrapper is never null here, because schedule() maps every task it adds to the
            // running set.
            wrapper.cancel(true);
        }
    }

    /**
     * Clears all running tasks that have not been cancelled. Any currently running tasks will
     * be allowed to finish and their respective objects will be kept in memory until they are
     * finished.
     */
    public synchronized void clearRunningTasks() {
        // Unmapped tasks can no longer be cancelled. When they finish, onTaskComplete removes
        // nothing. Their slots are freed now, so more than the limit may run for a while.
        for (T task : _runningTasks) {
            _taskToWrapper.remove(task);
        }
        _runningTasks.clear();

        runNextTask();
    }

    /**
     * @return The currently running tasks. This method will always return a new Set, so
     *         any changes will not be respected.
     */
    public synchronized Set<T> getRunningTasks() {
        return new LinkedHashSet<>(_runningTasks);
    }

    /**
     * @return Whether or not new tasks can be run.
     */
    synchronized boolean hasCapacityToRun() {
        return _runningTasks.size() < _maxSimultaneousTasks;
    }

    /**
     * Handles all necessary operations when the task has completed.
     * @param runnable {@link Runnable} that has finished.
     */
    private synchronized void onTaskComplete(Runnable runnable) {
        // This runs on the thread that finished the task, or on the canceller's thread. The lock
        // is reentrant, so the cancel paths do not deadlock.
        _taskToWrapper.remove(runnable);
        _runningTasks.remove(runnable);

        runNextTask();
    }


    /**
     * Wraps a runnable in a listener so that it may be removed from the running tasks lists once
     * complete.
     */
    private synchronized ListenableFutureTask<Void> wrap(final Runnable task) {
        // The result is null because the future is typed Void.
        ListenableFutureTask<Void> toReturn = ListenableFutureTask.create(task, null);
        toReturn.addListener(new Runnable() {
            @Override public void run() {
                onTaskComplete(task);
            }
        }, MoreExecutors.directExecutor());

        return  toReturn;
    }

    /**
     * Runs the next task from the queue, if possible.
     */
    private synchronized void runNextTask() {
        if (!_isPaused) {
            T next = _queue.poll();
            if (next != null) {
                // schedule() checks capacity again and puts the task back in the queue if no slot
                // is free.
                schedule(next);
            }
        }
    }
}
