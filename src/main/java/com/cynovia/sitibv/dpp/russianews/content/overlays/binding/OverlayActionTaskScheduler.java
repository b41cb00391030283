/*
 * Runs tasks on the given executor but caps how many are in flight, and queues the rest in arrival
 * order. Each task carries an id and an event type, so tasks can be cancelled by those keys.
 * schedule either starts a task or queues it. Each started task is wrapped in a future whose
 * completion listener frees its slot and feeds the next queued task back through schedule. The
 * running set and the runnable-to-wrapper map are changed together under the object's lock.
 * Cancelling an unfinished future fires that listener at once, on the cancelling thread, so a
 * cancel can start the next queued task.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays.binding;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OnEventOverlayBinding.Type;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Facilitates the running of tasks limited to a certain number of simultaneous tasks.  Once the
 * maximum capacity is reached, Runnables will be queued up to run when capacity becomes available.
 * Calling cancelTasksById, cancelTasksByIdAndEventType, or cancelAll will cancel the corresponding
 * running Runnables and remove the corresponding queued Runnables.
 */
class OverlayActionTaskScheduler {

    /**
     * A task waiting for capacity, keeping its id and event so it can be cancelled before it
     * starts.
     */
    private static final class QueuedRunnable {
        final Runnable runnable;
        final String id;
        final Type event;

        QueuedRunnable(Runnable runnable, String id, Type event) {
            this.runnable = runnable;
            this.id = id;
            this.event = event;
        }
    }

    /**
     * The future of a running task plus its id and event, looked up through _runnableToWrapper
     * when cancelling.
     */
    private static final class Wrapper {
        final ListenableFutureTask<Void> task;
        final String id;
        final Type event;

        Wrapper(ListenableFutureTask<Void> task, String id, Type event) {
            this.task = task;
            this.id = id;
            this.event = event;
        }

        /**
         * Passing true interrupts the task's thread if it is running, and cancelling an unfinished
         * future completes it and runs its listener.
         */
        void cancel() {
            task.cancel(true);
        }
    }

    private final Executor _executor;
    private final int _maxSimultaneousTasks;

    /**
     * Unbounded, so offer fails only when the queue already holds Integer.MAX_VALUE entries.
     */
    private final BlockingQueue<QueuedRunnable> _queue = new LinkedBlockingQueue<>();
    private final Set<Runnable> _runningTasks = new LinkedHashSet<>();
    private boolean _isPaused = false;
    private Map<Runnable, Wrapper> _runnableToWrapper = new LinkedHashMap<>();

    public OverlayActionTaskScheduler(Executor executor, int maxSimultaneousTasks) {
        // With a limit of 0, hasCapacityToRun would never be true and every task would stay
        // queued.
        if (maxSimultaneousTasks < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }
        _executor = executor;
        _maxSimultaneousTasks = maxSimultaneousTasks;
    }

    public synchronized void schedule(Runnable runnable, String id, Type event) {
        // With a limit of 2 and two tasks running, hasCapacityToRun is false, so a third task is
        // queued until one of them completes.
        if (hasCapacityToRun() && !_isPaused) {
            Wrapper wrapper = wrap(runnable, id, event);
            // The entries are added before execute. An executor that runs the task on this thread
            // fires onTaskComplete before execute returns, and that removal must find them.
            _runnableToWrapper.put(runnable, wrapper);
            _runningTasks.add(runnable);
            _executor.execute(wrapper.task);
        } else {
            if (!_queue.offer(new QueuedRunnable(runnable, id, event))) {
                DpsLog.e(DpsLogCategory.OVERLAYS, "Bindings - Failed to schedule runnable for '%s'", id);
            }
        }
    }

    public synchronized void cancelTasksById(String id) {
        Iterator<QueuedRunnable> i = _queue.iterator();
        while (i.hasNext()) {
            QueuedRunnable runnable = i.next();
            if (runnable.id.equals(id)) {
                i.remove();
            }
        }

        // Queued matches are dropped first. Each cancel below frees a slot and starts the next
        // queued task, which could otherwise be one with this id. That start adds to the running
        // set, so a copy of it is iterated.
        Iterator<Runnable> i2 = new ArrayList<>(_runningTasks).iterator();
        while (i2.hasNext()) {
            Runnable task = i2.next();
            Wrapper wrapper = _runnableToWrapper.get(task);
            if (wrapper != null && wrapper.id.equals(id)) {
                _runnableToWrapper.remove(task);
                _runningTasks.remove(task);
                wrapper.cancel();
            }
        }
    }

    public synchronized void cancelTasksByIdAndEventType(String id, Type event) {
        Iterator<QueuedRunnable> i = _queue.iterator();
        while (i.hasNext()) {
            QueuedRunnable runnable = i.next();
            if (runnable.id.equals(id) && runnable.event == event) {
                i.remove();
            }
        }

        // A copy is iterated for the same reason as in cancelTasksById.
        Iterator<Runnable> i2 = new ArrayList<>(_runningTasks).iterator();
        while (i2.hasNext()) {
            Runnable task = i2.next();
            Wrapper wrapper = _runnableToWrapper.get(task);
            if (wrapper != null && wrapper.id.equals(id) && wrapper.event == event) {
                _runnableToWrapper.remove(task);
                _runningTasks.remove(task);
                wrapper.cancel();
            }
        }
    }

    public synchronized void cancelAll() {
        // Clearing the queue first means each listener fired by a cancel finds nothing to start,
        // so the running set gains no task mid-loop.
        _queue.clear();
        Iterator<Runnable> i = _runningTasks.iterator();
        while (i.hasNext()) {
            Wrapper wrapper = _runnableToWrapper.get(i.next());
            // Removed before cancel, so the listener's own removal finds nothing and the set is
            // not changed behind the iterator.
            i.remove();
            if (wrapper != null) {
                wrapper.cancel();
            }
        }
        _runnableToWrapper.clear();
    }

    private synchronized boolean hasCapacityToRun() {
        return _runningTasks.size() < _maxSimultaneousTasks;
    }

    /**
     * Reached from every task's completion listener, whether the task returned, threw or was
     * cancelled.
     */
    private synchronized void onTaskComplete(Runnable task, String id) {
        _runnableToWrapper.remove(task);
        _runningTasks.remove(task);
        runNextTask();
    }

    private synchronized Wrapper wrap(final Runnable task, final String id, final Type event) {
        ListenableFutureTask<Void> listenableTask = ListenableFutureTask.create(task, null);
        // directExecutor runs the listener on whichever thread completes the future: the
        // executor's thread after the task, or the caller of cancel.
        listenableTask.addListener(new Runnable() {
            @Override
            public void run() {
                onTaskComplete(task, id);
            }
        }, MoreExecutors.directExecutor());

        return new Wrapper(listenableTask, id, event);
    }

    private synchronized void runNextTask() {
        // Takes the oldest queued task and hands it back to schedule, which starts it if a slot is
        // free or queues it again.
        if (!_isPaused) {
            QueuedRunnable queuedRunnable = _queue.poll();
            if (queuedRunnable != null) {
                schedule(queuedRunnable.runnable, queuedRunnable.id, queuedRunnable.event);
            }
        }
    }
}
