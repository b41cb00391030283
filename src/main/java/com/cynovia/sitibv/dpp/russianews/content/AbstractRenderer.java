/*
 * Renders a bitmap in the background on a shared prioritized scheduler, keeping at most one
 * pending render per renderer. renderAsync wraps render() in a task, schedules it at the current
 * priority and stores it in _renderTask, so repeat calls before completion return the same future.
 * A completion callback forgets the task. setLoadPriority hands a pending task to the scheduler
 * again at the new priority, and cancel interrupts and drops it. Task state is read and changed
 * only under the instance lock.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import android.graphics.Rect;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.HorizontalJustification;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ScalingBehavior;
import com.cynovia.sitibv.dpp.russianews.articlemodel.VerticalJustification;
import com.cynovia.sitibv.dpp.russianews.image.RefCountedBitmap;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.PrioritizedTaskScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public abstract class AbstractRenderer {
    private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _taskScheduler;
    private LoadPriority _loadPriority = null;
    private ListenableFutureTask<RefCountedBitmap> _renderTask = null;

    public AbstractRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> taskScheduler) {
        _taskScheduler = taskScheduler;
    }


    /**
     * setLoadPriority must be called first. The callback is attached only when a new task is
     * created here. If a task is already pending, that future is returned and the callback is not
     * registered.
     */
    public synchronized ListenableFuture<RefCountedBitmap> renderAsync(FutureCallback<RefCountedBitmap> callback) {
        if (_loadPriority == null) {
            throw new IllegalStateException("A LoadPriority was never set for this Renderer!");
        }

        ListenableFutureTask<RefCountedBitmap> task = _renderTask;
        if (task == null) {
            task = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
                @Override
                public RefCountedBitmap call() throws Exception {
                    return render();
                }
            });

            // Keeps a final reference so the completion callback can identify exactly this task
            // later.
            final ListenableFutureTask<RefCountedBitmap> createdTask = task;
            // Forget the task once it has completed, whatever the outcome
            Futures.addCallback(task, new FutureCallback<RefCountedBitmap>() {
                @Override
                public void onFailure(Throwable throwable) {
                    // clearRenderTask compares by identity. For example, if task A is cancelled
                    // and task B is then created, A's late failure callback leaves B in place.
                    clearRenderTask(createdTask);
                }

                @Override
                public void onSuccess(RefCountedBitmap RefCountedBitmap) {
                    clearRenderTask(createdTask);
                }
            });

            if (callback != null) {
                Futures.addCallback(task, callback);
            }

            // The task is scheduled and stored within the same lock, so a concurrent renderAsync
            // call cannot schedule a second copy.
            _taskScheduler.schedule(task, _loadPriority);
            _renderTask = task;
        }

        return task;
    }

    public synchronized void setLoadPriority(LoadPriority loadPriority) {
        // If the priority is unchanged, nothing is rescheduled. Otherwise a pending task is passed
        // to the scheduler again before the field is updated.
        if (loadPriority != _loadPriority) {
            if (_renderTask != null) {
                _taskScheduler.schedule(_renderTask, loadPriority);
            }

            _loadPriority = loadPriority;
        }
    }

    /**
     * Runs on the scheduler's thread. Anything it throws, including OutOfMemoryError, completes
     * the future with a failure.
     */
    public abstract RefCountedBitmap render()
            throws InterruptedException, ExecutionException, OutOfMemoryError;

    public void setWindowSize(Dimension windowSize) {
    }

    public void setContentDeclaredSize(Dimension contentSize) {
    }

    public boolean isViewportScalable() {
        return false;
    }

    public void setScalingFactor(float anchorScalingFactor, float scalingFactor) {
    }

    public void setScalingBehavior(ScalingBehavior scalingBehavior) {
    }

    public void unload() {
    }

    public Rect getViewport() {
        return null;
    }

    public void setViewport(Rect viewport) {
    }

    public void setHorizontalJustification(HorizontalJustification justification) {

    }

    public void setVerticalJustification(VerticalJustification justification) {

    }

    /**
     * cancel(true) interrupts a render that is already running. The resulting failure callback
     * finds _renderTask already null and does nothing.
     */
    public synchronized void cancel() {
        if (_renderTask != null) {
            _renderTask.cancel(true);
        }

        _renderTask = null;
    }

    /**
     * Synchronized so this check and the update cannot interleave with renderAsync or cancel.
     */
    private synchronized void clearRenderTask(ListenableFutureTask<?> task) {
        if (_renderTask == task) {
            _renderTask = null;
        }
    }
}
