/*
 * Meters free article previews by timing how long a non-entitled article stays in focus and
 * counting it as viewed once that time has passed. Scroll-position changes from the collection
 * pick the focused element, and registerDisplayedElement decides which elements can be metered;
 * together they start and stop dwells. A dwell is a one-count latch waited on by a runnable on the
 * background executor; stopping a dwell counts the latch down early, while a wait that runs the
 * full dwell time registers the article with the entitlement service. Fragment pause and resume
 * signals suspend and restart dwells. Shared state is guarded by this object's lock, and the
 * runnable takes that lock only briefly.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.paywall;

import android.app.Activity;
import android.widget.Toast;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionScrollPositionManager;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ArticleScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.CollectionScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.ScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Dwell manager, handling metering previews views and dwell toasts.
 */
public class MeteringDwellManager {
    /**
     * These are null until the constructor injects them through the application graph.
     */
    @Inject ArticleEvents _articleEvents;
    @Inject BackgroundExecutor _executor;
    @Inject EntitlementService _entitlementService;
    @Inject SettingsService _settingsService;
    @Inject DeviceUtils _deviceUtils;
    @Inject ThreadUtils _threadUtils;

    // Dependencies
    private final int _dwellTime;
    private final CollectionScrollPositionManager _scrollPositionManager;
    private final CollectionContext _context;
    /**
     * The element at the collection's focus index, or null when that index is outside the viewable
     * elements; the article page handler is attached to it while it is focused.
     */
    private CollectionElement _focusElement = null;
    /**
     * Elements registered as eligible for metering; being a set, a repeated registration is
     * ignored.
     */
    private final Set<CollectionElement> _dwellableElements = new HashSet<>();
    /**
     * One-count latch of the current dwell, or null when none runs; a countDown ends that dwell
     * early.
     */
    private CountDownLatch _dwellLatch = null;

    private long _analyticsDwellTimestamp = 0; // Used for Analytics, to keep track of the dwellTime
    private ContentElement _analyticsCachedContent = null; // Used for Analytics, to keep a reference to content while the main focuselement is already gone
    /**
     * True from the moment a dwell runnable is submitted until it starts, so that restarts in
     * between reuse the pending runnable rather than queue another.
     */
    private final AtomicBoolean _dwellRequested = new AtomicBoolean(false);
    /**
     * While true, restartDwell stops any dwell and does not begin a new one.
     */
    private boolean _isFragmentPaused = false;

    private CollectionScrollPosition _scrollPosition = null;

    private Runnable _dwellRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the background executor; under the lock it takes whichever latch is current
            // when it starts, so a restart made while it was still queued is honoured.
            CountDownLatch dwellLatch = null;
            synchronized(MeteringDwellManager.this) {
                // Consuming the request here lets the next restartDwell submit a fresh runnable.
                if (_dwellRequested.getAndSet(false)) {
                    dwellLatch = _dwellLatch;
                    _analyticsDwellTimestamp = System.currentTimeMillis();
                    _analyticsCachedContent = _focusElement.getContentElement();
                }
            }

            if (dwellLatch != null) {
                DpsLog.v(DpsLogCategory.METERING, "Starting new dwell.");
                try {
                    // Returns either when stopDwell counts the latch down or after the dwell time
                    // in seconds has passed.
                    dwellLatch.await(_dwellTime, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    DpsLog.e(DpsLogCategory.METERING, "Dwell timer interrupted. We should decrement the latch instead.");
                    return;
                }

                // A count of zero means the dwell was stopped before its time ran out; a count
                // still at one means the full time passed.
                if (dwellLatch.getCount() == 0) {
                    // Latch's count was decremented.
                    if (_analyticsCachedContent!= null && _analyticsCachedContent instanceof Article) {
                        Article cachedArticle = (Article) _analyticsCachedContent;
                        if (cachedArticle.canPreview()) {
                            // Elapsed time is reported in seconds, so a stop after 4500
                            // milliseconds is tracked as 4.5.
                            long milliseconds = System.currentTimeMillis() - _analyticsDwellTimestamp;
                            double timeSinceDwellStarted = (double) milliseconds / 1000.0; // Returns time in seconds
                            _articleEvents.trackPreview(_analyticsCachedContent, timeSinceDwellStarted, _entitlementService.getConsumedPreviews()); // Send preview tracking
                        }
                    }
                    DpsLog.v(DpsLogCategory.METERING, "Stopped dwell");
                    return;
                }

                // The focus may have changed during the wait, so it is checked again under the
                // lock before anything is registered.
                Article articleToRegister = null;
                synchronized(MeteringDwellManager.this) {
                    // Check to see if we're still viewing the same article.
                    ContentElement<?> content = _focusElement != null ? _focusElement.getContentElement() : null;
                    if (_dwellableElements.contains(_focusElement) && content instanceof Article) {
                        articleToRegister = (Article) content;
                    }
                }
                // Only when the element is still focused and dwellable is the view registered, and
                // the preview is tracked with the full dwell time.
                if (articleToRegister != null && articleToRegister.canPreview()) {
                    DpsLog.d(DpsLogCategory.METERING, "Dwell completed for article %s", articleToRegister.getId());
                    _entitlementService.registerArticleViewed(articleToRegister);
                    _articleEvents.trackPreview(articleToRegister, _dwellTime, _entitlementService.getConsumedPreviews()); // Send preview tracking
                }
            }
        }
    };

    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler =
            new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
                @Override
                public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
                    // Only scrollPosition changes matter; the old and new values are assumed to be
                    // CollectionScrollPosition instances.
                    if ("scrollPosition".equals(change.getPropertyName())) {
                        CollectionScrollPosition oldPosition = (CollectionScrollPosition) change.getOldValue();
                        _scrollPosition = (CollectionScrollPosition) change.getNewValue();

                        // The viewable element lists are compared by reference, so a new list
                        // object triggers a focus update even if its contents are equal.
                        if (oldPosition.getFocusIndex() != _scrollPosition.getFocusIndex() ||
                                oldPosition.getViewableElements() != _scrollPosition.getViewableElements()) {
                            updateFocusIndex(_scrollPosition.getFocusIndex());
                        }
                    }
                }
            };

    /** Restart dwell on article pager changes. */
    private final Signal.Handler<List<PropertyChange<CollectionElement>>> _articlePageChangedHandler =
            new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
                @Override
                public void onDispatch(List<PropertyChange<CollectionElement>> changes) {
                    for (PropertyChange<CollectionElement> change : changes) {
                        if ("scrollPosition".equals(change.getPropertyName())) {
                            ScrollPosition oldScrollPosition = (ScrollPosition) change.getOldValue();
                            ScrollPosition newScrollPosition = (ScrollPosition) change.getNewValue();

                            // A dwell restarts when the element first gets an article position or
                            // when its article focus index moves, such as paging from one article
                            // page to the next.
                            if (newScrollPosition instanceof ArticleScrollPosition &&
                                    (!(oldScrollPosition instanceof ArticleScrollPosition) ||
                                    ((ArticleScrollPosition) oldScrollPosition).getFocusIndex() !=
                                    ((ArticleScrollPosition) newScrollPosition).getFocusIndex())) {
                                restartDwell();
                            }
                        }
                    }
                }
            };

    /**
     * Handler for fragment paused.
     */
    private final Signal.Handler<Void> _fragmentPausedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            // Don't do anything if the activity is simply being reconfigured.
            Activity activity = _context.getActivity();
            // A configuration change such as a rotation pauses and resumes the fragment without
            // ending it, so the dwell is left running.
            if (!activity.isChangingConfigurations()) {
                _isFragmentPaused = true;
                stopDwell();

                // Once the activity is finishing, every handler this object added is removed so
                // the signals no longer reach it.
                if (activity.isFinishing()) {
                    _context.getFragment().getPausedSignal().remove(_fragmentPausedHandler);
                    _context.getFragment().getResumedSignal().remove(_fragmentResumedHandler);
                    _scrollPositionManager.getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
                    if (_focusElement != null) {
                        _focusElement.getChangedSignal().remove(_articlePageChangedHandler);
                    }
                }
            }
        }
    };

    private final Signal.Handler<Void> _fragmentResumedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            // Don't do anything if the activity is simply being reconfigured.
            if (!_context.getActivity().isChangingConfigurations()) {
                // Clearing the flag before restartDwell is needed, since restartDwell returns
                // early while paused.
                _isFragmentPaused = false;
                restartDwell();
            }
        }
    };

    /** Constructor */
    public MeteringDwellManager(CollectionContext context, CollectionScrollPositionManager scrollPositionManager) {
        // Injection has to come first, because the settings service read below is one of the
        // injected fields.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        boolean isTablet = MainApplication.isTablet();
        // A missing setting falls back to 25 seconds on tablets and 15 on phones; a stored value
        // of 10 on a phone gives a 10-second dwell.
        Integer dwellTime = _settingsService.getInteger(isTablet ? "MeteringDwell/Tablet" : "MeteringDwell/Phone");
        if (dwellTime == null) {
            dwellTime = isTablet ? 25 : 15;
        }
        _dwellTime = dwellTime;

        // Scroll position manager
        _scrollPositionManager = scrollPositionManager;
        // The initial scroll position is read after the handler is added, so no later change is
        // missed.
        _scrollPositionManager.getPositionChangedSignal()
                .add(_collectionScrollPositionChangeHandler);
        _scrollPosition = _scrollPositionManager.getScrollPosition();

        // Fragment and Activity
        _context = context;
        // Only a DpsActivity can report its paused state; any other activity is treated as
        // running.
        _isFragmentPaused = _context.getActivity() instanceof DpsActivity
                ? _context.getActivity().isPaused() : false;
        _context.getFragment().getPausedSignal().add(_fragmentPausedHandler);
        _context.getFragment().getResumedSignal().add(_fragmentResumedHandler);
    }

    /** Restart the dwell manager. Call this when its scroll position has changed. */
    private synchronized void restartDwell() {
        // Stop any running dwell.
        stopDwell();

        // If we are paused, we can't restart.
        if (_isFragmentPaused) {
            return;
        }

        // A dwell starts only when the focused element has been registered as dwellable; a null
        // focus never matches.
        if (_dwellableElements.contains(_focusElement)) {
            _dwellLatch = new CountDownLatch(1);
            // If a runnable is already pending it will pick up the new latch, so nothing more is
            // scheduled or shown.
            if (!_dwellRequested.getAndSet(true)) {
                _executor.execute(_dwellRunnable);

                ContentElement<?> content = _focusElement.getContentElement();
                if (content instanceof Article) {
                    Article article = (Article) content;
                    // The page handler is added only for articles that are not smooth-scrolling,
                    // so only those restart their dwell on page changes.
                    if (!article.isSmoothscrolling()) {
                        _focusElement.getChangedSignal().add(_articlePageChangedHandler);
                    }
                }

                // Show the dwell toast when the entitlement service asks for it.
                if (_entitlementService.shouldShowMeteringToast()) {
                    // Toasts must be shown on the UI thread; the text is a string resource
                    // formatted with the application label.
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    MainApplication.getAppContext(),
                                    String.format(
                                            MainApplication.getAppContext().getResources().getString(2131230848),
                                            _deviceUtils.getApplicationLabel()),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
            }
        }
    }

    /** Stop the dwell manager. */
    private synchronized void stopDwell() {
        // Counting down wakes the waiting runnable, which then sees a zero count and tracks only
        // the elapsed time.
        if (_dwellLatch != null) {
            DpsLog.v(DpsLogCategory.METERING, "Stopping dwell");
            _dwellLatch.countDown();
            _dwellLatch = null;
        }
    }

    /** Update the focus index. */
    private synchronized void updateFocusIndex(int focusIndex) {
        // The page handler is detached from the old focus so page changes on an element that is no
        // longer focused cause no restarts.
        if (_focusElement != null) {
            _focusElement.getChangedSignal().remove(_articlePageChangedHandler);
            _focusElement = null;
        }

        // When the index is outside the viewable elements the focus stays null and no restart
        // happens; a dwell already running then registers nothing when it times out, because a
        // null focus is never dwellable.
        if (_scrollPosition.getViewableElements() != null && _scrollPosition.getViewableElements().size() > focusIndex) {
            _focusElement = _scrollPosition.getViewableElements().get(focusIndex);
            restartDwell();
        }
    }

    /** Add element metering. */
    public synchronized void registerDisplayedElement(CollectionElement element) {
        // Null is rejected because the set lookups and content reads below need a real element.
        if (element == null) {
            throw new IllegalArgumentException("Cannot register null element.");
        }

        // The first registration sets the focus from the current scroll position, which may
        // already be known before any change signal arrives.
        if (_focusElement == null) {
            updateFocusIndex(_scrollPosition.getFocusIndex());
        }

        ContentElement<?> content = element.getContentElement();
        if (content instanceof Article) {
            Article article = (Article) content;
            // Only articles that can be previewed and that neither the article nor its collection
            // grants entitlement to are metered.
            if (!element.getCollection().isEntitled()
                    && !article.isEntitled()
                    && article.canPreview()) {
                // add returns false for an element already in the set, so a duplicate registration
                // neither logs nor restarts.
                if (_dwellableElements.add(element)) {
                    DpsLog.v(DpsLogCategory.METERING, "Registered dwellable content element %s", article.getId());

                    // Identity comparison: registering the focused element itself starts its dwell
                    // right away.
                    if (_focusElement == element) {
                        restartDwell();
                    }
                }
            }
        }

    }

    /** Remove element metering. */
    public synchronized void unregisterDisplayedElement(CollectionElement element) {
        if (element == null) {
            throw new IllegalArgumentException("Cannot unregister null element.");
        }

        // Unregistering an element that was never dwellable does nothing.
        if (_dwellableElements.remove(element)) {
            DpsLog.v(DpsLogCategory.METERING, "Unregistered dwellable content element %s", element.getContentElement().getId());
            // Only the focused element's dwell is stopped; the page handler stays attached until
            // the focus changes.
            if (_focusElement == element) {
                stopDwell();
            }
        }
    }
}
