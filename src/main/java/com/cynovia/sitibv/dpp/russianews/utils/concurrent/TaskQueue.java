package com.cynovia.sitibv.dpp.russianews.utils.concurrent;

/**
 * Base interface for any queue that has a prioritized order that is always
 * respected.
 */
public interface TaskQueue<T extends Runnable> {
    /**
     * Adds the {@link Runnable} to the given queue.
     */
    boolean add(T toAdd);

    /**
     * Gets the next {@link Runnable} in the queue to be run. Respects
     * any prioritization
     */
    T poll();

    /**
     * Clear the queue of any pending runnables.
     */
    void clear();
}
