/*
 * Fits a PriorityBlockingQueue to the TaskQueue interface, whose add, poll and clear methods the
 * queue already provides, and orders tasks by the given comparator.
 */
package com.cynovia.sitibv.dpp.russianews.utils.concurrent;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Used to prioritize tasks added to an internal queue.
 */
public class PrioritizedTaskQueue<T extends Runnable> extends PriorityBlockingQueue<T> implements TaskQueue<T> {

    private static final long serialVersionUID = 6380105380615106434L;

    /**
     * An initialCapacity below 1 makes PriorityBlockingQueue throw IllegalArgumentException.
     */
    public PrioritizedTaskQueue(int initialCapacity, Comparator<Runnable> priComparator) {
        super(initialCapacity, priComparator);
    }

}
