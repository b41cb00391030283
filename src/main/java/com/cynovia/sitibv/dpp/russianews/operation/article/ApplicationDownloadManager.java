/*
 * Decides whether background downloads may run by following the fragment-level entity download
 * manager that is currently in front. Managers sit in a stack changed only on the main thread:
 * pushing one blocks the previous top with this object as its download blocker, and popping the
 * top lifts that block from the new top. Only the top manager's has-downloads signal is wired to a
 * handler; while it reports pending downloads, the handler blocks prefetching and pauses pinned
 * downloads, and it undoes both when the downloads are done. Separately, while any view is
 * registered as waiting on a Glide load, prefetching is blocked under this object's key.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import android.view.View;

import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.operation.prefetch.PrefetchManager;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.CalledFromWrongThreadException;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationDownloadManager
{
    /* ##################################################### */
    /* # Dependencies                                      # */
    /* ##################################################### */
    private final ThreadUtils _threadUtils;
    private final PinManager _pinManager;
    private final PrefetchManager _prefetchManager;

    /* ##################################################### */
    /* # Members                                           # */
    /* ##################################################### */
    private final Stack<AbstractEntityDownloadManager> _fragmentDownloadManagers = new Stack<>();
    /**
     * Last state the handler applied; comparing against it means blockers are added and removed
     * once per change, not on every dispatch.
     */
    private boolean _cachingWindowHasPendingDownloads = false;
    /**
     * Views with pending Glide loads, guarded by their own lock rather than by the main-thread
     * check the stack uses.
     */
    private final Set<View> _pendingGlideViews = new HashSet<>();

    /* ##################################################### */
    /* # Constructor                                       # */
    /* ##################################################### */
    @Inject
    public ApplicationDownloadManager(ThreadUtils threadUtils,
                               PinManager pinManager,
                               PrefetchManager prefetchManager)
    {
        _threadUtils = threadUtils;
        _pinManager = pinManager;
        _prefetchManager = prefetchManager;
    }

    /* ##################################################### */
    /* # Interface                                         # */
    /* ##################################################### */
    public void addFragmentDownloadManager(AbstractEntityDownloadManager downloadManager)
    {
        // The peek, push and handler rewiring are several steps, so they are limited to the main
        // thread to keep them from interleaving.
        if (!_threadUtils.isMainThread())
        {
            throw new CalledFromWrongThreadException("Must add fragment download managers on the main thread. Not thread safe.");
        }

        // The old top is blocked with this manager as the blocker and unhooked from the handler,
        // so only the top manager ever drives the handler.
        if (!_fragmentDownloadManagers.empty())
        {
            AbstractEntityDownloadManager current = _fragmentDownloadManagers.peek();
            DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Pausing fragment level download manager for entity %s", current.getEntity().getId());
            current.addDownloadBlocker(this, true);
            current.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
        }

        DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Adding fragment level download manager for entity %s", downloadManager.getEntity().getId());
        _fragmentDownloadManagers.push(downloadManager);
        downloadManager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
        // Dispatching the new top's state at once keeps the flag in step with the top; e.g. the
        // old top had pending downloads (flag true) and the new one has none, so false is
        // dispatched, which releases the prefetch blocker and resumes pinned downloads.
        _cachingWindowHasDownloadsHandler.onDispatch(downloadManager.hasPendingDownloads());
    }

    public void removeFragmentDownloadManager(AbstractEntityDownloadManager downloadManager)
    {
        if (!_threadUtils.isMainThread())
        {
            throw new CalledFromWrongThreadException("Must remove fragment download managers on the main thread. Not thread safe.");
        }

        if (_fragmentDownloadManagers.empty())
        {
            // A fresh exception is passed only so the log carries a stack trace; nothing is
            // changed.
            DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to remove a download manager when there are none to remove.");
            return;
        }
        else if (_fragmentDownloadManagers.peek() == downloadManager)
        {
            _fragmentDownloadManagers.pop();

            downloadManager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
            DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Removing fragment level download manager for entity %s", downloadManager.getEntity().getId());
            if (!_fragmentDownloadManagers.empty())
            {
                AbstractEntityDownloadManager next = _fragmentDownloadManagers.peek();
                // The next top is hooked up and its state applied before its blocker is removed.
                next.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
                _cachingWindowHasDownloadsHandler.onDispatch(next.hasPendingDownloads());
                DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Resuming fragment level download manager for entity %s", next.getEntity().getId());
                next.removeDownloadBlocker(this);
            }
            else
            {
                // With no manager left, false is dispatched so the handler lets go of its prefetch
                // blocker and resumes pinned downloads if they were paused.
                _cachingWindowHasDownloadsHandler.onDispatch(false);
            }
        }
        else
        {
            // Removing from the middle leaves the top and the handler wiring untouched, since only
            // the top is subscribed; Stack.remove returns false when the manager is not present.
            if (_fragmentDownloadManagers.remove(downloadManager))
            {
                DpsLog.w(DpsLogCategory.ENTITY_DOWNLOAD, "Removed a download manager that was not at the top of the download manager stack.");
            }
            else
            {
                DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to remove a download manager that was not in the download manager stack.");
            }
        }
    }

    public void registerPendingGlideView(View view)
    {
        synchronized (_pendingGlideViews)
        {
            if (_pendingGlideViews.add(view))
            {
                // A size of one right after a successful add means this is the first view; a
                // duplicate add returns false and registers nothing.
                if (_pendingGlideViews.size() == 1)
                {
                    _prefetchManager.registerPrefetchBlocker(this);
                }
            }
        }
    }

    public void unregisterPendingGlideView(View view)
    {
        synchronized (_pendingGlideViews)
        {
            if (_pendingGlideViews.remove(view))
            {
                // Only the removal that empties the set unregisters the blocker; an unknown view
                // is ignored.
                if (_pendingGlideViews.isEmpty())
                {
                    _prefetchManager.unregisterPrefetchBlocker(this);
                }
            }
        }
    }

    /* ##################################################### */
    /* # Event Handlers                                    # */
    /* ##################################################### */
    private final Signal.Handler<Boolean> _cachingWindowHasDownloadsHandler = new Signal.Handler<Boolean>()
    {
        // The handler object itself, not the outer manager, is the prefetch-blocker key, so this
        // blocker is kept apart from the one held for Glide views and both can be active together.
        @Override
        public void onDispatch(Boolean hasDownloads)
        {
            // This lock is the handler instance, not the outer manager, and it makes the
            // compare-and-set of the flag apply each change once.
            synchronized (this)
            {
                // Repeated values are dropped: dispatching true, true, false registers the blocker
                // and pauses once, then unregisters and resumes once.
                if (_cachingWindowHasPendingDownloads != hasDownloads)
                {
                    _cachingWindowHasPendingDownloads = hasDownloads;

                    DpsLog.d(DpsLogCategory.ARTICLE_DOWNLOAD, "Caching window has pending article downloads: %b", _cachingWindowHasPendingDownloads);
                    if (_cachingWindowHasPendingDownloads)
                    {
                        _prefetchManager.registerPrefetchBlocker(_cachingWindowHasDownloadsHandler);
                        // Pausing pinned downloads and blocking prefetching happen together and
                        // are undone together in the else branch.
                        _pinManager.pauseDownloads();
                    }
                    else
                    {
                        _prefetchManager.unregisterPrefetchBlocker(_cachingWindowHasDownloadsHandler);
                        _pinManager.resumeDownloads();
                    }
                }
            }
        }
    };
}
