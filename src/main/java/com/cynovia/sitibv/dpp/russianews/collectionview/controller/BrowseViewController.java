/*
 * Drives one collection page shown as a grid of cards. It keeps the current FilteredCollection
 * version and swaps in newer versions as the reference changes, then builds the card adapter and
 * background once the card matrix is ready. Blocking work runs as runnables on the background
 * executor, including refreshing shell collections, waiting for update checks and waiting on the
 * view's ready latch. Adapter and view setup run on the main thread. Atomic flags let repeated
 * triggers collapse into one pending update or one running check. Focus changes, pull-to-refresh
 * and the update pill decide when checks, swaps and analytics run, and unloadController removes
 * every signal handler the constructor added.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.BannerEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.browseview.BrowseViewLayoutManager;
import com.cynovia.sitibv.dpp.russianews.browseview.CardAdapter;
import com.cynovia.sitibv.dpp.russianews.browseview.view.BrowseView;
import com.cynovia.sitibv.dpp.russianews.browseview.view.CardView;
import com.cynovia.sitibv.dpp.russianews.browseview.view.UpdatePill;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.DpsSwipeRefreshView;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.EntityView;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.SplashScreenView;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.glide.DpsGlideUrl;
import com.cynovia.sitibv.dpp.russianews.model.CardMatrix;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.model.DynamicSizedImageHref;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.Layout;
import com.cynovia.sitibv.dpp.russianews.model.enums.Orientation;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.ModelObjectException;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.OperationException;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;
import com.cynovia.sitibv.dpp.russianews.operation.update.EntityUpdateCheckOperation;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.CalledFromWrongThreadException;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A page becomes "focused" when its distance from the focus element is 0; most update checks and
 * all analytics are tied to that focus.
 */
public class BrowseViewController extends AbstractEntityViewController {

    /**
     * The version currently shown; only swapCollection replaces it, moving the purge blocker and
     * pin state from the old version to the new one.
     */
    private FilteredCollection _collection;
    /**
     * Last matrix given to the adapter; null until cardMatrixReady accepts one, and compared by
     * identity so the same matrix is never set up twice.
     */
    private CardMatrix _cardMatrix = null;
    /**
     * Null until the first layout pass (or an empty matrix) creates it; holds card views whose
     * thumbnails are still loading, and an empty list means initial downloads are finished.
     */
    private List<CardView> _pendingCardViewThumbnails = null;
    /**
     * Set when a matrix arrived while content loading was prevented, so setPreventContentLoading
     * can replay it once prevention is lifted; volatile because it is written and read from
     * different threads.
     */
    private volatile boolean _needsToSetMatrix = false;
    /**
     * The three margins remember what was last written into the layout params, so setMaxDimensions
     * rewrites them only when one value changes.
     */
    private int _topMargin = 0;
    private int _bottomMargin = 0;
    private int _rightMargin = 0;
    /**
     * True while the pull-to-refresh indicator is on screen; needsUpdatePill returns false during
     * that time so the pill and spinner are not shown together.
     */
    private boolean _refreshUIShown = false;

    /**
     * Starts true so the first run of _updateCollectionRunnable does real work; getAndSet(false)
     * in that runnable makes several queued runs do one update until some path sets the flag
     * again.
     */
    private final AtomicBoolean _needsCollectionUpdate = new AtomicBoolean(true);
    private final Runnable _updateCollectionRunnable = new Runnable() {
        @Override
        public void run() {
            // Locks the anonymous Runnable itself, so only concurrent runs of this runnable are
            // serialised, not other synchronized code on the controller.
            synchronized (this) {
                if (_needsCollectionUpdate.getAndSet(false)) {
                    updateCollection(true);
                }
            }
        }
    };

    /**
     * Reacts only when isSignedIn turns true; signing out leaves the shown collection as it is.
     */
    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
            for (PropertyChange<AuthenticationModel> change : data) {
                if ("isSignedIn".equals(change.getPropertyName())) {
                    boolean isSignedIn = (boolean) change.getNewValue();
                    if (isSignedIn == true) {
                        _needsCollectionUpdate.set(true);
                        // Setting the flag before queuing makes sure the queued run does not skip
                        // its update because an earlier run had already cleared the flag.
                        _executor.execute(_updateCollectionRunnable);
                    }
                }
            }
        }
    };

    /**
     * Posted to the main thread by updateCollection and swapCollectionIfReferenceIsOutdated; while
     * loading is prevented it only records that a matrix is waiting.
     */
    private final Runnable _cardMatrixReadyRunnable = new Runnable() {
        @Override
        public void run() {
            if (_preventContentLoading == true) {
                _needsToSetMatrix = true;
                return;
            }
            // Reads the matrix from _collection when the runnable runs, not when it was posted, so
            // a swap in between sets up the newest version's matrix.
            BrowseViewController.this.cardMatrixReady(_collection.getMatrix());
        }
    };


    /**
     * Set after a shell collection refresh completes in updateCollection, so the next no-swap pass
     * skips its own auto-update check once and then clears the marker.
     */
    private AtomicBoolean _justRefreshedCollection = new AtomicBoolean(false);
    /**
     * Claimed by _checkForCollectionUpdateRunnable and by the forced refresh, so a periodic check
     * is skipped while another check is in flight.
     */
    private AtomicBoolean _updateRunning = new AtomicBoolean(false);
    private final Runnable _checkForCollectionUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (this) {
                // getAndSet(true) both tests and claims the flag; every path that claimed it
                // clears it again, either in the inner finally or in the else branch.
                if (!_updateRunning.getAndSet(true)) {
                    if (_collection != null && !_collection.isShell()){
                        // The blocking wait is handed to a second executor task so this runnable
                        // returns at once; the flag stays claimed until that task's finally runs.
                        _executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    _collectionElement.getUnversionedReference().checkForUpdate().waitForCompletion();
                                } catch (InterruptedException e) {
                                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, e, "Interrupted while waiting for update");
                                } catch (OperationException e) {
                                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, e, "Failed to start update");
                                } finally {
                                    _updateRunning.set(false);
                                }
                            }
                        });
                    } else {
                        _updateRunning.set(false);
                    }
                }
            }
        }
    };

    /**
     * Runs on the executor after a pull-to-refresh gesture: it waits for a full update check,
     * applies any appliable update the same way a pill tap does, then ends the refresh UI.
     */
    private final Runnable _forceUpdateCollectionRunnable = new Runnable() {
        @Override
        public void run() {
            if (_collection != null && !_collection.isShell()) {
                // Set without testing first, so a periodic check started during the forced one
                // sees the flag and skips.
                _updateRunning.set(true);
                UnversionedReference<ContentElement> ref = _collectionElement.getUnversionedReference();
                try {
                    ref.checkForUpdate(false,true).waitForCompletion();
                }catch (InterruptedException e) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, e, "Interrupted while waiting for update");
                } catch (OperationException e) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, e, "Failed to start update");
                }finally {
                    _updateRunning.set(false);
                }
                // hasAppliableUpdate also counts _collectionElement.canUpdate(), so a pending
                // element update is applied here without the user tapping the pill.
                if(hasAppliableUpdate()) {
                    onUpdatePillTapped(_updatePill);
                }
            }
            // The spinner is stopped whether or not a check ran, including for a null or shell
            // collection, so the gesture never stays stuck in the refreshing state.
            if (_swipeRefreshView != null) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _swipeRefreshView.setRefreshing(false);
                    }
                });
                // Cleared on this thread before updateUpdatePill so the pill can show again
                // without waiting for the refreshUiHidden callback.
                _refreshUIShown = false;
                updateUpdatePill();
            }
        }
    };

    /**
     * A latestVersion change only refreshes the pill, and not for shell collections. A
     * currentVersion change while this controller is not visible swaps the new version in on the
     * executor, without an extra update check.
     */
    private final Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>> _collectionCanUpdateChangeHandler = new Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>>() {
        @Override
        public void onDispatch(List<PropertyChange<UnversionedReference<ContentElement>>> changes) {
            for (PropertyChange<UnversionedReference<ContentElement>> change : changes) {
                if ("latestVersion".equals(change.getPropertyName())) {
                    if (_collection.isShell() == false) {
                        updateUpdatePill();
                    }
                } else if ("currentVersion".equals(change.getPropertyName()) && isVisible() == false) {
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            updateCollection(false);
                        }
                    });
                }
            }
        }
    };

    /**
     * Waits for the BrowseView to be ready, so this needs to be run on a background thread
     */
    private final Runnable _trackAnalyticsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                _browseView.getReadyLatch().await();
            } catch (InterruptedException e) {
                DpsLog.e(DpsLogCategory.ANALYTICS, "Interrupted while waiting for readyLatch for Analytics");
            }

            // Open and view are tracked on every focus, after the ready latch has been awaited (or
            // interrupted) above.
            _collectionEvents.trackOpen(_collectionElement, _context);
            _collectionEvents.trackView(_collectionElement, _context);
            // The search-results count is the total size of the leading chunk of the view's
            // collection, not the number of cards laid out so far.
            ISignalingPagedChunk chunk = _browseView.getCollection().getLeadingChunk();
            _searchEvents.trackSearchViewResults(_collectionElement, chunk.totalSize());
        }
    };

    private final SettingsService _settingsService;

    private final NetworkUtils _networkUtils;
    private final CollectionEvents _collectionEvents;
    private final ArticleEvents _articleEvents;
    private final BannerEvents _bannerEvents;
    private final SearchEvents _searchEvents;
    private final BackgroundExecutor _executor;
    private final OperationFactory _operationFactory;
    private final PurgeManager _purgeManager;
    private final AuthenticationModel _authenticationModel;
    private final PinManager _pinManager;
    private final CollectionElement _collectionElement;
    /**
     * Not final: setDistanceFromFocusCollectionElement compares the new distance with this stored
     * value before overwriting it, and the fragment handlers read it to decide focus.
     */
    private int _distanceFromFocusElement;
    private final EntityView _containerView;
    private final BrowseView _browseView;
    /**
     * Null when the layout does not wrap the browse view in a DpsSwipeRefreshView; the refresh
     * code paths check for null before using it.
     */
    private final DpsSwipeRefreshView _swipeRefreshView;
    private final ImageView _backgroundImage;
    /**
     * Built with this controller so the layout manager can call back into it.
     */
    private final BrowseViewLayoutManager _layoutManager;
    /**
     * Both fragment handlers are kept in fields so unloadController can remove exactly the
     * instances that were added.
     */
    private final Signal.Handler<Void> _fragmentResumedHandler;
    private final Signal.Handler<Void> _fragmentPausedHandler;

    /**
     * Registers all signal handlers before the first swap, so changes raised by the update it
     * queues are already heard. It then swaps in the element's current collection and sets the
     * initial focus state from the distance.
     */
    public BrowseViewController(CollectionContext context, CollectionElement collectionElement,
                                int distanceFromFocusElement, int viewableElementIndex,
                                boolean preventNewDownloads, ThreadUtils threadUtils,
                                BackgroundExecutor executor, SettingsService settingsService,
                                DeviceUtils deviceUtils, ViewFactory viewFactory,
                                NetworkUtils networkUtils, CollectionEvents collectionEvents,
                                ArticleEvents articleEvents, BannerEvents bannerEvents,
                                SignalFactory signalFactory, OperationFactory operationFactory,
                                PurgeManager purgeManager, AuthenticationModel authenticationModel,
                                SearchEvents searchEvents, PinManager pinManager) {
        super(context, collectionElement, null, distanceFromFocusElement, viewableElementIndex,
                preventNewDownloads, viewFactory, executor, threadUtils, deviceUtils, signalFactory);

        _settingsService = settingsService;
        _networkUtils = networkUtils;
        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;
        _bannerEvents = bannerEvents;
        _searchEvents = searchEvents;
        _executor = executor;
        _operationFactory = operationFactory;
        _purgeManager = purgeManager;
        _authenticationModel = authenticationModel;
        _pinManager = pinManager;

        _collectionElement = collectionElement;
        // The same handler instance is removed in unloadController; without that removal the
        // reference would keep calling into an unloaded controller.
        _collectionElement.getUnversionedReference().getChangedSignal().add(_collectionCanUpdateChangeHandler);

        _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);

        _distanceFromFocusElement = distanceFromFocusElement;
        _containerView = viewFactory.createBrowseView(context.getActivity());
        _browseView = (BrowseView) _containerView.findViewById(R.id.browseView);
        // Pull-to-refresh is wired up only when the browse view's parent is a DpsSwipeRefreshView;
        // otherwise the refresh field stays null.
        if (_browseView.getParent() instanceof DpsSwipeRefreshView) {
            _swipeRefreshView = (DpsSwipeRefreshView) _browseView.getParent();
            _swipeRefreshView.setOnRefreshListener(new DpsSwipeRefreshView.OnDpsRefreshListener() {
                @Override
                public void refreshUiShown() {
                    _refreshUIShown = true;
                    updateUpdatePill();
                }

                @Override
                public void refreshUiHidden() {
                    _refreshUIShown = false;
                    updateUpdatePill();
                }

                @Override
                public void onRefresh() {
                    // The forced update blocks on waitForCompletion, so it is queued on the
                    // executor instead of running on the refresh callback's thread.
                    _executor.execute(_forceUpdateCollectionRunnable);
                }
            });
        } else {
            _swipeRefreshView = null;
        }
        _backgroundImage = (ImageView) _containerView.findViewById(R.id.backgroundImage);
        _layoutManager = new BrowseViewLayoutManager(_threadUtils, executor, _networkUtils, _collectionEvents, _articleEvents, _bannerEvents, this);
        _browseView.setLayoutManager(_layoutManager);

        // On resume, only the focused controller (distance 0) reswaps and checks for updates; the
        // other pages stay as they are.
        _fragmentResumedHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void data) {
                if (_distanceFromFocusElement == 0) {
                    onFocusFromTopActivity();
                }
            }
        };
        _context.getFragment().getResumedSignal().add(_fragmentResumedHandler);

        _fragmentPausedHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void data) {
                if (_distanceFromFocusElement == 0) {
                    onUnfocus();
                }
            }
        };
        _context.getFragment().getPausedSignal().add(_fragmentPausedHandler);

        // The publication and drawer handlers are registered only for a top-level element, and
        // unloadController removes them under the same condition.
        if (_context.isTopLevelElement()) {
            _context.getPublication().getChangedSignal().add(_publicationCanUpdateChangeHandler);
            _context.getDrawerCollectionElement().getUnversionedReference().getChangedSignal().add(_tlcCanUpdateChangeHandler);
        }

        _collectionElement.getUnversionedReference().update(false);
        // The element is cast to FilteredCollection; any other element type would throw
        // ClassCastException here.
        ContentElement element = _collectionElement.getContentElement();
        FilteredCollection filteredCollection = (FilteredCollection) element;
        // With _collection still null, any non-null element differs, so this first swap registers
        // the purge blocker, posts view setup and queues the first updateCollection.
        swapCollection(filteredCollection, true);
        // The focused page only focuses and tracks analytics at creation; every other page starts
        // with its view and layout manager unfocused.
        if (_distanceFromFocusElement == 0) {
            onFocusFromBottomActivity();
        } else {
            onUnfocus();
        }
    }

    /**
     * Returns true only when the argument differs by identity from _collection; passing the same
     * object does nothing and returns false. When triggerUpdate is set, another updateCollection
     * pass is queued after the swap.
     */
    private boolean swapCollection(FilteredCollection newCollection, boolean triggerUpdate) {
        boolean ret = false;
        if (newCollection != _collection) {
            if (newCollection != null) {
                // The new version's purge blocker is registered before the old one is released, so
                // the two registrations overlap during the swap.
                _purgeManager.registerPurgeBlocker(newCollection, this, false);
            }
            if (_collection != null && newCollection != null) {
                // Pin state carries over: if the old version had any pin state other than NONE,
                // the new one is pinned when pinnable; otherwise the old one is unpinned.
                if (_collection.isPinStateSet(FilteredCollection.PinState.NONE) == false) {
                    if (newCollection.isPinnable()) {
                        _pinManager.pinCollection(_collectionElement, newCollection);
                    } else {
                        _pinManager.unpinCollection(_collection);
                    }
                }
            }
            if (_collection != null) {
                _purgeManager.unregisterPurgeBlocker(_collection, this, false, true);
            }
            _collection = newCollection;

            if (_swipeRefreshView != null) {
                // Search collections get setScrollEnabled(false) on the refresh view; every other
                // collection gets true.
                _swipeRefreshView.setScrollEnabled(_collection.isSearch() == false);
            }

            // The posted runnables read _collection when they run, not the argument, so after two
            // quick swaps both use the later version.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_collection.isDistilled() == false) {
                        showSplashScreen(false);
                    }

                    setContentElement(_collection);
                }
            });
            // Awaiting the ready latch blocks, so this waits on the executor, then refreshes the
            // pill and hides the splash once the view is ready or the wait was interrupted.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        _browseView.getReadyLatch().await();
                    } catch (InterruptedException e) {
                        DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Interrupted while waiting for readyLatch");
                    }
                    DpsLog.i(DpsLogCategory.PERFORMANCE, "BrowseView loaded for: %s", DpsLog.getName(_collection));

                    updateUpdatePill();

                    _context.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideSplashScreen(SplashScreenView.AnimationType.TWO_STAGE_FADE_AND_HIDE);
                        }
                    });
                }
            });
            // Setting the flag before queuing makes sure the queued run is not skipped by an
            // earlier getAndSet(false).
            if (triggerUpdate) {
                _needsCollectionUpdate.set(true);
                _backgroundExecutor.execute(_updateCollectionRunnable);
            }
            ret = true;
        }
        return ret;
    }

    @Override
    protected boolean needsUpdatePill() {
        // Example: with an update available but the refresh spinner showing, this returns false;
        // once refreshUiHidden clears the flag, the pill can return.
        return hasAppliableUpdate() && !_refreshUIShown;
    }

    @Override
    protected boolean hasAppliableUpdate() {
        // Adds the element's own canUpdate to whatever the base class counts as appliable.
        return super.hasAppliableUpdate() || _collectionElement.canUpdate();
    }

    @Override
    public void onUpdatePillTapped(UpdatePill updatePill) {
        // The reference is updated first, then the flag is raised, so the queued updateCollection
        // reads the new content element and swaps it in.
        _collectionElement.getUnversionedReference().update(true);
        _needsCollectionUpdate.set(true);
        super.onUpdatePillTapped(updatePill);
        _executor.execute(_updateCollectionRunnable);
    }

    @Override
    protected String getPaywallTitle() {
        return _collection.getTitle();
    }

    @Override
    public EntityView getView() {
        return _containerView;
    }

    @Override
    protected DynamicSizedImageHref getBackgroundUrl() {
        return _collection.getDynamicThumbnailHref();
    }

    /**
     * Intentionally empty: this controller tracks no lifecycle state per window location.
     */
    @Override
    void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState state) {

    }

    @Override
    boolean hasFinishedDownloading() {
        // False while the list is null (no layout pass yet) and while any thumbnail is pending; an
        // empty matrix creates an empty list, which makes this true at once.
        return _pendingCardViewThumbnails != null && _pendingCardViewThumbnails.isEmpty();
    }

    @Override
    boolean hasFinishedLoading() {
        // True only after cardMatrixReady has stored a matrix and the adapter is set.
        return _cardMatrix != null && _browseView.getAdapter() != null;
    }

    @Override
    void setPreventContentLoading(boolean preventContentLoading) {
        // The old value is read before super changes it, so a deferred matrix is replayed only on
        // a change from prevented to allowed.
        boolean previousPreventNewDownloads = _preventContentLoading;
        super.setPreventContentLoading(preventContentLoading);

        if (_needsToSetMatrix && previousPreventNewDownloads && !preventContentLoading) {
            _needsToSetMatrix = false;
            // Runs the runnable on the caller's thread, and cardMatrixReady requires the main
            // thread, so callers must turn prevention off from the main thread.
            _cardMatrixReadyRunnable.run();
        }
    }

    /**
     * Main thread only. It ignores a null matrix or the one already shown, so repeated posts do
     * not rebuild the adapter.
     */
    private void cardMatrixReady(CardMatrix cardMatrix) {
        if (_threadUtils.isMainThread() == false) {
            throw new CalledFromWrongThreadException("View creation must be done on the main thread.");
        }

        if (cardMatrix != null && cardMatrix != _cardMatrix) {
            _cardMatrix = cardMatrix;

            // Set up the BrowseView
            DpsLog.d(DpsLogCategory.ACTIVITY, "CardMatrix is ready. Setting up BrowseView for Collection %s@%s",
                    _collection.getClass().getSimpleName(), Integer.toHexString(_collection.hashCode()));

            CardAdapter cardAdapter = new CardAdapter(cardMatrix, _context, _collectionElement, _collection, _threadUtils);
            _browseView.setAdapter(cardAdapter);
            // An empty matrix lays out no cards, so an empty pending list makes downloads count as
            // finished right away.
            if (_cardMatrix.getCount() == 0) {
                _pendingCardViewThumbnails = new ArrayList<>();
                checkIfDoneDownloadingInitialCardViews();
            }

            Layout layout = _collection.getLayout();
            _containerView.setBackgroundColor(layout.getBackgroundColor());


            // The background image loads only when the layout asks for one and the collection has
            // a background href.
            if (layout.useBackgroundImage() && _collection.getBackgroundHref() != null) {
                try {
                    // Sizes the background to the max page dimensions scaled by the device
                    // image-size percent; building the delivery URL can throw IOException, which
                    // is logged below.
                    final String downSampledUrl = _settingsService.createDeliveryUrl(_collection.getSelfHref(), _collection.getDynamicBackgroundHref().getHrefForSize(_maxDimension.width, _maxDimension.height, _deviceUtils.getImageSizePercent()));
                    DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "background size %s x %s url: %s", _maxDimension.width, _maxDimension.height, downSampledUrl);

                    String tempUrl = _settingsService.createDeliveryUrl(_collection.getSelfHref(), _collection.getDynamicThumbnailHref().getDefaultHref());
                    final String fallbackUrl;
                    // fallbackUrl is null when the default thumbnail URL matches the sized
                    // background URL; otherwise the thumbnail URL is passed to DpsGlideUrl as the
                    // fallback.
                    if (tempUrl.equals(downSampledUrl)) {
                        fallbackUrl = null;
                    } else {
                        fallbackUrl = tempUrl;
                    }
                    _backgroundImage.setVisibility(View.VISIBLE);
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = _context.getActivity();
                            // Glide refuses to start a load for a destroyed activity, so the load
                            // is skipped when the page outlived its activity.
                            if (activity.isDestroyed() == false) {
                                Glide.with(activity).load(new DpsGlideUrl(_collectionElement.getContentElement(), downSampledUrl, fallbackUrl))
                                        .centerCrop()
                                        .crossFade()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(_backgroundImage);
                            }
                        }
                    });
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, e, "Failed to load background url");
                }
            }
            // Loading counts as finished as soon as the adapter is set; the background image may
            // still be loading at that point.
            onFinishedLoading();
        }
    }

    /**
     * Blocking and background-only. A null collection just re-raises the update flag. A shell
     * collection is refreshed and awaited, and a failed refresh returns early. Otherwise the
     * element's current version is swapped in, and if nothing changed, an optional update check
     * runs before the paywall or the card matrix is shown.
     */
    private void updateCollection(boolean triggerCheckForUpdate) {
        if (_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("This is a blocking method. Call from the background.");
        }

        if (_collection != null) {
            // If the collection is a shell, attempt to refresh it
            if (_collection.isShell()) {
                Operation operation;
                UnversionedReference<ContentElement> unversionedReference = _collectionElement.getUnversionedReference();
                // Shells are refreshed through an update check when auto-update applies, and
                // through the collection's own refresh otherwise.
                if (unversionedReference.shouldForceAutoUpdate() || unversionedReference.shouldTryAutoUpdate()) {
                    operation = unversionedReference.checkForUpdate();
                } else {
                    operation = _collection.refresh();
                }

                try {
                    final Operation op = operation;
                    // The splash screen gets the operation so it can follow its progress while
                    // this thread waits for it to finish.
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BrowseViewController.this.getSplashScreenView().setOperation(op, null);
                        }
                    });

                    operation.waitForCompletion();
                } catch (OperationException e) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected operation exception");
                } catch (InterruptedException e) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Collection refresh was interrupted");
                }

                if (!operation.getState().equals(OperationState.COMPLETED)) {
                    // Any failure other than ModelObjectException leaves the flag raised so a
                    // later trigger retries. For example, an interrupted wait retries, while a
                    // ModelObjectException does not.
                    _needsCollectionUpdate.set(!(operation.getThrowable() instanceof ModelObjectException));
                    return;
                } else {
                    _justRefreshedCollection.set(true);
                }
            }

            // When a swap happens, swapCollection posts the view setup and, if
            // triggerCheckForUpdate, queues another pass; that pass usually finds nothing to swap
            // and reaches the branch below.
            if (swapCollection((FilteredCollection) _collectionElement.getContentElement(), triggerCheckForUpdate) == false) {
                //Nothing got swapped, so refresh the update pill
                updateUpdatePill();
                // Consumes the marker set by a completed shell refresh. Example: the refresh
                // completes, the marker is set, a swap queues a pass, and that pass clears the
                // marker and skips this check.
                if(!_justRefreshedCollection.getAndSet(false)) {
                    // Java precedence groups this as (try auto-update and online) or force
                    // auto-update, so a forced update runs even when offline.
                    if (_collectionElement.getUnversionedReference().shouldTryAutoUpdate() && _networkUtils.isOnline() ||
                            _collectionElement.getUnversionedReference().shouldForceAutoUpdate()) {
                        try {
                            EntityUpdateCheckOperation<?> uco = _collectionElement.getUnversionedReference().checkForUpdate();
                            _threadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BrowseViewController.this.getSplashScreenView().setOperation(uco, null);
                                }
                            });
                            uco.waitForCompletion();
                            // A failed check under forced auto-update raises the retry flag and
                            // returns without showing anything; without forcing, the code falls
                            // through and shows the existing content.
                            if (!uco.getState().equals(OperationState.COMPLETED)) {
                                if (_collectionElement.getUnversionedReference().shouldForceAutoUpdate()) {
                                    //We somehow failed to refresh an online collection, and we have to try again
                                    _needsCollectionUpdate.set(true);
                                    return;
                                }
                            } else {
                                // Passes false so a successful check does not queue yet another
                                // pass; if the content element did not change, the swap does
                                // nothing.
                                swapCollection((FilteredCollection) _collectionElement.getContentElement(), false);
                            }
                        } catch (Exception ex) {
                            DpsLog.w(DpsLogCategory.NETWORK, ex, "Problem checking for updates to Collection");
                        }
                    } else if (triggerCheckForUpdate && !_justRefreshedCollection.getAndSet(false)) {
                        // The check is started but not awaited here; its result arrives later
                        // through the reference's changed signal.
                        _collectionElement.getUnversionedReference().checkForUpdate();
                    }
                }



                // A collection that is not visible to this user gets the paywall instead of its
                // cards.
                if (_collection.isVisible() == false) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPaywall();
                        }
                    });
                } else {
                    _threadUtils.runOnUiThread(_cardMatrixReadyRunnable);
                }
            }
        } else {
            // Raising the flag lets a later focus change or sign-in run the update again once a
            // collection exists.
            _needsCollectionUpdate.set(true);
        }
    }


    @Override
    public void setMaxDimensions(Dimension newMaxDimensions, int viewablePageIndex) {
        super.setMaxDimensions(newMaxDimensions, viewablePageIndex);
        int topMargin = _deviceUtils.getStatusBarHeight() + _deviceUtils.getActionBarHeight(_context.getActivity());
        int bottomMargin = 0;
        int rightMargin = 0;
        if(Orientation.PORTRAIT == _deviceUtils.getCurrentOrientation() || MainApplication.isTablet()) {
            bottomMargin = _deviceUtils.isTalkbackEnabled() ? 0 : _deviceUtils.getSoftNavigationBarHeight();
        } else {
            rightMargin = _deviceUtils.isTalkbackEnabled() ? 0 : _deviceUtils.getSoftNavigationBarWidth();
        }

        // The layout params object is changed in place and only when a margin differs from the
        // last applied values.
        if (topMargin != _topMargin || bottomMargin != _bottomMargin || rightMargin != _rightMargin) {
            SwipeRefreshLayout layout = (SwipeRefreshLayout) _browseView.getParent();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
            _topMargin = topMargin;
            _bottomMargin = bottomMargin;
            _rightMargin = rightMargin;
            layoutParams.topMargin = topMargin;
            layoutParams.bottomMargin = bottomMargin;
            layoutParams.rightMargin = rightMargin;
        }
    }

    @Override
    void setDistanceFromFocusCollectionElement(int distanceFromFocusElement,
                                               boolean isFocused) {
        super.setDistanceFromFocusCollectionElement(distanceFromFocusElement, isFocused);

        // Focus changes count only while this controller's activity is the current activity.
        // Moving to distance 0 focuses and checks for updates, and leaving 0 unfocuses.
        boolean needsUpdate = false;
        if (_context.getActivity() == MainApplication.getCurrentActivity()
                && _distanceFromFocusElement != distanceFromFocusElement
                && distanceFromFocusElement == 0) {
            needsUpdate = true;
            onFocusFromLateralStackNavigation();
        } else if (_context.getActivity() == MainApplication.getCurrentActivity()
                && _distanceFromFocusElement != distanceFromFocusElement
                && _distanceFromFocusElement == 0) {
            onUnfocus();
        }
        // The new distance is stored before the check is queued, so the fragment handlers see it
        // as focused from this point.
        _distanceFromFocusElement = distanceFromFocusElement;
        if (needsUpdate) {
            _executor.execute(_checkForCollectionUpdateRunnable);
        }

        // Any distance change also lets a pending update (the flag still set after an earlier
        // failure or null collection) retry.
        if (_needsCollectionUpdate.get()) {
            _executor.execute(_updateCollectionRunnable);
        }
    }

    @Override
    public void unloadController() {
        super.unloadController();
        // Every handler added in the constructor is removed here, using the same top-level
        // condition for the publication and drawer handlers.
        _collectionElement.getUnversionedReference().getChangedSignal().remove(_collectionCanUpdateChangeHandler);
        _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);

        _context.getFragment().getResumedSignal().remove(_fragmentResumedHandler);
        _context.getFragment().getPausedSignal().remove(_fragmentPausedHandler);
        if (_context.isTopLevelElement()) {
            _context.getPublication().getChangedSignal().remove(_publicationCanUpdateChangeHandler);
            _context.getDrawerCollectionElement().getUnversionedReference().getChangedSignal().remove(_tlcCanUpdateChangeHandler);
        }
        // Releases the purge blocker held for whichever version is shown at unload time.
        if (_collection != null) {
            _purgeManager.unregisterPurgeBlocker(_collection, this, false, true);
        }
    }

    /**
     * Called when *this* is created as the focused BrowseViewController.
     * Does not check for updates, only focuses and tracks the open.
     */
    private void onFocusFromBottomActivity() {
        onFocus();
    }

    /**
     * Called when the fragment resumes while this is the focused BrowseViewController.
     * Swaps in the current version of the Collection and checks for updates.
     */
    private void onFocusFromTopActivity() {
        // Swap in the current version if the reference has changed
        swapCollectionIfReferenceIsOutdated();

        onFocus();

        // check for new updates
        _executor.execute(_checkForCollectionUpdateRunnable);
    }

    /**
     * Lateral navigation onto this page does the same as a resume: swap in the current version,
     * focus, then check for updates.
     */
    private void onFocusFromLateralStackNavigation() {

        // Swap in the current version if the reference has changed
        swapCollectionIfReferenceIsOutdated();

        onFocus();
        // check for new updates
        _executor.execute(_checkForCollectionUpdateRunnable);
    }

    private void onFocus() {
        // Marks both the view and its layout manager focused, then queues analytics, which waits
        // on the ready latch on the executor.
        _browseView.setIsOnFocus(true);
        ((BrowseViewLayoutManager) _browseView.getLayoutManager()).onFocus();

        _executor.execute(_trackAnalyticsRunnable);
    }

    private void onUnfocus() {
        // Unfocusing tracks nothing; only the view and layout manager focus state change.
        _browseView.setIsOnFocus(false);
        ((BrowseViewLayoutManager) _browseView.getLayoutManager()).onUnfocus();
    }

    /**
     * This method is looking at the current referenced version of the Collection and checks it against the version that is in _collection
     */
    private void swapCollectionIfReferenceIsOutdated() {
        FilteredCollection currentVersion = (FilteredCollection) _collectionElement.getUnversionedReference().getCurrent();
        // Compares by identity with the reference's current version. A swap here does not trigger
        // an update pass, so the matrix runnable is posted directly so the new version's cards get
        // built.
        if (currentVersion != _collection) {
            boolean finishedSwapping = swapCollection(currentVersion, false);
            if (finishedSwapping) {
                _threadUtils.runOnUiThread(_cardMatrixReadyRunnable);
            }
        }
    }

    /**
     * Main thread only. It runs its body once, on the first layout pass while the pending list is
     * still null. It collects the CardView children and removes each one when its thumbnail is
     * done, so the list empties once the initial thumbnails have loaded.
     */
    public void onLayoutManagerLayoutChildrenFinished() {
        if (_threadUtils.isMainThread() == false) {
            throw new CalledFromWrongThreadException("This method is not thread safe. Call from main thread.");
        }
        if (_pendingCardViewThumbnails == null) {
            int childCount = _layoutManager.getChildCount();
            _pendingCardViewThumbnails = new ArrayList<>();
            for (int i = 0; i < childCount; i++) {
                View child = _layoutManager.getChildAt(i);
                if (child instanceof CardView) {
                    final CardView cardView = (CardView) child;
                    _pendingCardViewThumbnails.add(cardView);
                    // The listener is set before the isThumbnailDone check, so a thumbnail that
                    // finishes in between is still removed; removing a view twice leaves the list
                    // unchanged.
                    cardView.setCardViewListener(new CardView.CardViewListener() {
                        @Override
                        public void onThumbnailDone() {
                            // Locks the controller, the same monitor as
                            // checkIfDoneDownloadingInitialCardViews, so removal and the emptiness
                            // check do not interleave with other threads.
                            synchronized (BrowseViewController.this) {
                                _pendingCardViewThumbnails.remove(cardView);
                                checkIfDoneDownloadingInitialCardViews();
                            }
                        }
                    });
                    if (cardView.isThumbnailDone()) {
                        // Here this is the controller, since the block is in the method body
                        // rather than in the listener.
                        synchronized (this) {
                            _pendingCardViewThumbnails.remove(cardView);
                            checkIfDoneDownloadingInitialCardViews();
                        }
                    }
                }
            }
            // Covers a layout with no CardView children, or one where every thumbnail was already
            // done, which leaves the list empty after the loop.
            checkIfDoneDownloadingInitialCardViews();
        }
    }

    private synchronized void checkIfDoneDownloadingInitialCardViews() {
        // onFinishedDownloading runs each time this finds the list empty, so it can be reached
        // more than once. Example: two cards that are already done empty the list on the second
        // removal, and the final check after the loop finds it empty again.
        if (_pendingCardViewThumbnails != null && _pendingCardViewThumbnails.isEmpty()) {
            onFinishedDownloading();
        }
    }
}
