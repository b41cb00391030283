package com.cynovia.sitibv.dpp.russianews.utils.concurrent;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * A {@link TaskScheduler} whose waiting tasks start in order of their priority, lowest first by
 * the priority's own ordering. A task without a priority (null) waits behind every task with one.
 * Scheduling a task that is already waiting moves it to the place of its new priority.
 */
public class PrioritizedTaskScheduler<P extends Comparable<? super P>, T extends Runnable> extends TaskScheduler<T> {

    private static final int INITIAL_QUEUE_CAPACITY = 11;

    private final PrioritizedTaskQueue<T> _queue;
    private final Priorities<P> _priorities;

    /**
     * Runs at most maxSimultaneousTasks tasks at once on the executor.
     */
    public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks) {
        this(executor, maxSimultaneousTasks, new Priorities<P>());
    }

    private PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks, Priorities<P> priorities) {
        this(executor, maxSimultaneousTasks, priorities, new PrioritizedTaskQueue<T>(INITIAL_QUEUE_CAPACITY, priorities));
    }

    private PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks, Priorities<P> priorities, PrioritizedTaskQueue<T> queue) {
        super(executor, queue, maxSimultaneousTasks);
        _priorities = priorities;
        _queue = queue;
    }

    /**
     * Schedules the task with the given priority. A running task is left alone; a waiting task is
     * re-queued under the new priority; any other task is scheduled as new.
     */
    public synchronized void schedule(T task, P priority) {
        if (getRunningTasks().contains(task)) {
            return;
        }
        // Removed before its priority changes, so the queue's order stays consistent.
        final boolean wasQueued = _queue.remove(task);
        _priorities.put(task, priority);
        if (wasQueued) {
            _queue.add(task);
        } else {
            schedule(task);
        }
    }

    /**
     * A task that starts running no longer needs its priority.
     */
    @Override
    public synchronized void schedule(T task) {
        super.schedule(task);
        if (getRunningTasks().contains(task)) {
            _priorities.remove(task);
        }
    }

    @Override
    public synchronized void cancelAll() {
        super.cancelAll();
        _priorities.clear();
    }

    /**
     * Priorities by task, read by the queue's comparator. Only touched under the scheduler's lock.
     */
    private static final class Priorities<P extends Comparable<? super P>> implements Comparator<Runnable> {
        private final Map<Runnable, P> _map = new HashMap<Runnable, P>();

        void put(Runnable task, P priority) {
            _map.put(task, priority);
        }

        void remove(Runnable task) {
            _map.remove(task);
        }

        void clear() {
            _map.clear();
        }

        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            final P left = _map.get(lhs);
            final P right = _map.get(rhs);
            if (left == null) {
                return right == null ? 0 : 1;
            }
            return right == null ? -1 : left.compareTo(right);
        }
    }
}
