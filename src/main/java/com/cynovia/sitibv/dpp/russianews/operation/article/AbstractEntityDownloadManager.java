package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.model.Entity;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

/**
 * Abstract class for all entity download managers
 */
public abstract class AbstractEntityDownloadManager
{
    // Fields
    private final SignalFactory.SignalImpl<Boolean> _hasDownloadsSignal;
    /**
     * Read and written only inside synchronized methods of this instance.
     */
    private boolean _hasPendingDownloads;


    /**
     * Constructor
     * @param signalFactory Application SignalFactory instance
     */
    protected AbstractEntityDownloadManager(SignalFactory signalFactory)
    {
        // Starts false without dispatching, so listeners first hear of this state when downloads
        // become pending.
        _hasPendingDownloads = false;
        _hasDownloadsSignal = signalFactory.createSignal();
    }

    /**
     * Get the download state change Signal
     */
    public Signal<Boolean> getHasDownloadsSignal()
    {
        return _hasDownloadsSignal;
    }

    /**
     * Update the pending downloads state and dispatch update signal
     */
    protected synchronized void setHasPendingDownloads (boolean hasDownloads)
    {
        // Dispatches only on a real change, so repeated calls with the same value send nothing.
        // Listeners run while this instance's lock is held.
        if (_hasPendingDownloads != hasDownloads)
        {
            _hasPendingDownloads = hasDownloads;
            _hasDownloadsSignal.dispatch(_hasPendingDownloads);
        }
    }

    /**
     * Package-private and synchronized, so the read sees the last value set by
     * setHasPendingDownloads.
     */
    synchronized boolean hasPendingDownloads()
    {
        return _hasPendingDownloads;
    }

    /**
     * Add a download blocker.
     *
     * @param blocker An object used to identify this request so that it can be
     *                removed later.
     */
    abstract void addDownloadBlocker(Object blocker, boolean shouldBlock);

    /**
     * Remove a download blocker that was previously set.
     *
     * @param blocker The value used when the blocker was originally added.
     */
    abstract void removeDownloadBlocker(Object blocker);

    /**
     * Get the entity associated with this download manager instance
     */
    abstract Entity getEntity();
}
