/*
 * Keeps a running estimate of the memory that loaded content needs and compares it with a budget
 * of 40% of the device's maximum memory. A caller wraps each estimate in startMemoryPass and
 * endMemoryPass, and in between uses addContent and removeContent to move the total and learn
 * whether content still fits. onOutOfMemory pushes every window location except IN_VIEW to OUTSIDE
 * on the first report and posts the out-of-memory signal to the UI thread.
 * onLifecycleWindowsInvalidated resets the windows and this state and then posts the invalidate
 * signal. While accessibility is on, a shared static listener disables every location except
 * IN_VIEW.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import android.view.accessibility.AccessibilityManager;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.WindowLocation;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MemoryManager
{
    /** Listens for changes in accessibility settings.
     *  When accessibility is enabled, all windows other than IN_VIEW are disabled. */
    private static final AccessibilityManager.AccessibilityStateChangeListener _accessibilityStateChangeListener = new AccessibilityManager.AccessibilityStateChangeListener() {
        @Override
        public void onAccessibilityStateChanged(boolean enabled) {
            // Turning accessibility on disables these locations, and turning it off enables them
            // again; IN_VIEW is never changed.
            for (WindowLocation location : WindowLocation.values()) { // toggle the windows outside of the view
                if(location != WindowLocation.IN_VIEW) {
                    location.setEnabled(!enabled);
                }
            }
        }
    };

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ThreadUtils _threadUtils;

    /**
     * Read and written only inside synchronized methods, so a second start or an unmatched end
     * throws.
     */
    private boolean _memoryUpdateActive = false;
    /**
     * Set by the first out-of-memory report and cleared only by onLifecycleWindowsInvalidated.
     */
    private boolean _loadWindowsDecreased = false;

    /**
     * Running sum of estimates for the current pass, compared against _maxReservedMemory.
     */
    private int _reservedMemory = 0;
    /** stores whether the IN_VIEW content fits into the reserved memory */
    private boolean _inViewContentCanFit = true;

    /**
     * Content that has already reported out of memory, matched by equals and hashCode, so repeat
     * reports are dropped until the windows are invalidated.
     */
    private final Set<Object> _outOfMemoryContent = new HashSet<Object>();

    /**
     * Wrapping the dispatch in a Runnable lets it be posted to the UI thread and not run on the
     * caller's thread.
     */
    private final Runnable _invalidateReservedMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            _invalidateReservedMemorySignal.dispatch(null);
        }
    };

    private final Runnable _outOfMemoryRunnable = new Runnable() {
        @Override
        public void run() {
            _outOfMemorySignal.dispatch(null);
        }
    };

    private final SignalFactory.SignalImpl<Void> _invalidateReservedMemorySignal;
    private final SignalFactory.SignalImpl<Void> _outOfMemorySignal;
    private final int _maxDeviceMemory;
    private final int _maxReservedMemory;

    @Inject
    public MemoryManager(SignalFactory signalFactory)
    {
        // Fills _deviceUtils and _threadUtils before the lines below read _deviceUtils, which is
        // still null at that point otherwise.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _invalidateReservedMemorySignal = signalFactory.createSignal();
        _outOfMemorySignal = signalFactory.createSignal();

        // The value is scaled by 1024*1024, so 100 becomes 104,857,600, and 40% of that, after the
        // float multiply and int cast, is 41,943,040.
        _maxDeviceMemory = _deviceUtils.getMaxMemory() * 1024 * 1024;

        // reserve 40% of the device memory for content
        _maxReservedMemory = (int)(_maxDeviceMemory * 0.4f);

        AccessibilityManager am = _deviceUtils.getAccessibilityManager();
        // With no manager, no listener is registered and the windows keep their current enabled
        // state.
        if(am != null) {
            am.addAccessibilityStateChangeListener(_accessibilityStateChangeListener);
            // The listener fires only on changes, so the current state is applied once here.
            _accessibilityStateChangeListener.onAccessibilityStateChanged(am.isEnabled());
        }
    }

    /**
     * Signal that is dispatched on the ui thread when memory estimates should be reset.
     * @return The reserved memory invalidate signal.
     */
    public Signal<Void> getInvalidateReservedMemorySignal()
    {
        return _invalidateReservedMemorySignal;
    }

    public Signal<Void> getOutOfMemorySignal()
    {
        return _outOfMemorySignal;
    }

    public synchronized void startMemoryPass()
    {
        // Passes cannot overlap, and the reset below happens only when a new pass starts.
        if(_memoryUpdateActive) {
            throw new IllegalStateException("Cannot start a memory pass until the previous pass completes");
        }
        DpsLog.d(DpsLogCategory.MEMORY, "### Beginning memory update pass ###");
        _reservedMemory = 0;
        _inViewContentCanFit = true;
        _memoryUpdateActive = true;
    }

    public boolean addContent(IContent content, WindowLocation location, IContentLifecycle.LifecycleState requestedState)
    {
        // Once IN_VIEW content has overflowed the budget in this pass, only further IN_VIEW
        // requests are allowed.
        if(!_inViewContentCanFit && requestedState != IContentLifecycle.LifecycleState.IN_VIEW) {
            throw new IllegalStateException("We should not be adding additional content when the IN_VIEW content could not fit");
        }
        final int memory = content.getMemoryEstimate(requestedState);
        // The estimate stays in the total even when false is returned, and only removeContent
        // subtracts it again.
        _reservedMemory += memory;
        DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Added %d", _reservedMemory, _maxReservedMemory, location, requestedState, content.getClass().getSimpleName(), memory);
        // With a budget of 41,943,040, a total of 40,000,000 plus an estimate of 3,000,000 gives
        // 43,000,000, so the call returns false and, for IN_VIEW, clears _inViewContentCanFit.
        if(_reservedMemory > _maxReservedMemory) {
            if(requestedState == IContentLifecycle.LifecycleState.IN_VIEW) {
                _inViewContentCanFit = false;
            }
            return false;
        }
        return true;
    }

    public void removeContent(IContent content, WindowLocation location, IContentLifecycle.LifecycleState requestedState)
    {
        // Subtracts the estimate for the given state, so passing the state used in addContent
        // undoes that addition while the estimate is unchanged.
        final int memory = content.getMemoryEstimate(requestedState);
        _reservedMemory -= memory;
        DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Removed %d", _reservedMemory, _maxReservedMemory, location, requestedState, content.getClass().getSimpleName(), memory);
    }

    public synchronized void endMemoryPass()
    {
        if(!_memoryUpdateActive) {
            throw new IllegalStateException("Cannot end memory pass. Memory pass was not started.");
        }
        DpsLog.d(DpsLogCategory.MEMORY, "### Completed memory update pass ### Estimate %d/%d", _reservedMemory, _maxReservedMemory);
        _memoryUpdateActive = false;
    }

    public synchronized boolean isMemoryPassActive()
    {
        return _memoryUpdateActive;
    }

    public synchronized void onOutOfMemory(Object content, IContentLifecycle.LifecycleState state)
    {
        // A second report for the same content object returns here without any logging at warning
        // level or posting.
        if(_outOfMemoryContent.contains(content)) {
            DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because we already receive an out of memory for this content.", state, content);
            return;
        } else {
            _outOfMemoryContent.add(content);
        }
        // on the first out of memory, decrease the loading windows
        if(!_loadWindowsDecreased) {
            // Only the first new report after invalidation shrinks the windows and signals right
            // away.
            _loadWindowsDecreased = true;
            DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Decreasing the loading windows.", state, content);
            for (WindowLocation location : WindowLocation.values()) {
                // we dont override state of the visible view
                if(location != WindowLocation.IN_VIEW) {
                    // set all locations except IN_VIEW as OUTSIDE
                    location.setLifecycleState(IContentLifecycle.LifecycleState.OUTSIDE);
                }
            }
            // notify the listeners that memory ran out
            _threadUtils.postOnUiThread(_outOfMemoryRunnable, 0, true);
        } else {
            // retry the IN_VIEW content after a delay
            if(state == IContentLifecycle.LifecycleState.IN_VIEW) {
                DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Retrying load in %d milliseconds.", state, content.getClass().getSimpleName(), 3000);
                // Later IN_VIEW reports post the same out-of-memory signal after 3000 ms, while
                // other states are only recorded in the set and logged.
                _threadUtils.postOnUiThread(_outOfMemoryRunnable, 3000, true);
            } else {
                // ignore content that is not IN_VIEW
                DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because not IN_VIEW", state, content);
            }
        }
    }

    public synchronized void onLifecycleWindowsInvalidated()
    {
        for (WindowLocation location : WindowLocation.values()) {
            // Every location is reset, including IN_VIEW, which onOutOfMemory leaves untouched.
            location.reset();
        }
        _loadWindowsDecreased = false;
        // Clearing both the flag and the set means the next report shrinks the windows again, even
        // for content that reported before.
        _outOfMemoryContent.clear();
        _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);
    }
}
