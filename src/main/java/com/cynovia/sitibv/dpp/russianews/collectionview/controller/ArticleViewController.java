/*
 * Controls one article page inside a collection view and hosts its content in an ArticleView. It
 * decides whether to show a paywall, a splash screen while an update or download runs, or a
 * concrete content controller. updateArticleDisplay is the single decision point and must run on
 * the main thread. Handlers for article, authentication and entitlement changes, and for completed
 * operations, re-run it by posting _updateArticleContentRunnable to the UI thread. The download
 * operation field is guarded by the controller's monitor, and both operations are released once
 * done. unloadController detaches every handler the constructor registered, cancels any pending
 * download and releases the purge blocker.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import android.content.res.Resources;
import android.view.View;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.LayoutType;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.ArticleView;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.EntityView;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.SplashScreenView;
import com.cynovia.sitibv.dpp.russianews.content.MemoryManager;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.DynamicSizedImageHref;
import com.cynovia.sitibv.dpp.russianews.model.enums.AccessState;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationBucket;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationList;
import com.cynovia.sitibv.dpp.russianews.operation.OperationProgress;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;
import com.cynovia.sitibv.dpp.russianews.placeholder.peekaboo.PeekabooManager;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.CalledFromWrongThreadException;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ArticleViewController extends AbstractEntityViewController {
    /**
     * Maps operation states to the splash-screen text shown while the article downloads. It is
     * filled once by the static block at the end of the class and handed to the splash screen in
     * downloadAndParseArticle. FAILED has no entry.
     */
    private static final HashMap<OperationState, String> _splashScreenDownloadingTextMap = new HashMap<>();
    private final ArticleView _articleView;
    private final Article _article;
    @Inject
    ViewControllerFactory _controllerFactory;
    @Inject
    MemoryManager _memoryManager;
    @Inject
    PurgeManager _purgeManager;
    @Inject
    PeekabooManager _peekabooManager;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    CollectionEvents _collectionEvents;
    /**
     * Non-null only once installed, parsed content has been attached. While it is set,
     * updateArticleDisplay returns false immediately and most lifecycle calls are forwarded to it.
     */
    private AbstractArticleContentViewController _contentController = null;
    /**
     * The constructor overwrites this initial value. It is passed to the content controller when
     * that controller is created.
     */
    private int _distanceFromFocusElement = Integer.MAX_VALUE;
    private boolean _visibleToUser = false;
    /**
     * Set by updateArticleDisplay and cleared by _articleUpdateRemovedHandler once the operation
     * is done. While it is non-null, no second update operation is started.
     */
    private OperationList _articleUpdateOperation = null;
    /**
     * Only touched inside synchronized(this) by downloadAndParseArticle, cancelDownloadAndParse
     * and the removal handler. Null means no download has been requested or the last one was
     * released.
     */
    private OperationBucket _downloadAndParseOperation = null;
    /**
     * volatile because signal and removal handlers may write it off the main thread while
     * updateArticleDisplay reads it on the main thread. When true and the device is online, an
     * update operation runs before the article is displayed.
     */
    private volatile boolean _needsArticleUpdate = true;
    /**
     * Calls {@link #updateArticleDisplay()} on the main thread and invalidates the lifecycle windows
     * when content was added.
     */
    private final Runnable _updateArticleContentRunnable = new Runnable() {
        @Override
        public void run() {
            if (updateArticleDisplay()) {
                // A true return means a content controller was just created and attached, so the
                // memory lifecycle windows must be recomputed to include it.
                _memoryManager.onLifecycleWindowsInvalidated();
            }
        }
    };
    /**
     * When the {@link OperationList} is removed, refresh the display on the main thread or show the failure
     * on the splash screen.
     */
    private final Signal.Handler<Operation<OperationProgress>> _articleUpdateRemovedHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(final Operation<OperationProgress> operation) {
            OperationState state = operation.getState();
            if (state == OperationState.COMPLETED) {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Article (%s) is updated.", _article.getId());
                // Clearing the flag lets the next updateArticleDisplay take the display path
                // instead of starting another update.
                _needsArticleUpdate = false;
                // Refresh the display on the main thread.
                _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
            }
            else if(state == OperationState.FAILED) {
                // getSplashScreenView can return null, so it is checked on the UI thread before
                // the failure is shown.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(getSplashScreenView() != null) {
                            getSplashScreenView().setThrowable(operation.getThrowable());
                        }
                    }
                });
            }
            synchronized (ArticleViewController.this) {
                // The isDone check leaves a still-running operation attached. Once it is done, the
                // handler detaches itself and the field is cleared, so a later
                // updateArticleDisplay can create a fresh update operation.
                if (_articleUpdateOperation != null && _articleUpdateOperation.isDone()) {
                    _articleUpdateOperation.getRemovedSignal().remove(_articleUpdateRemovedHandler);
                    _articleUpdateOperation = null;
                }
            }
        }
    };
    /**
     * When the {@link OperationBucket} finishes, refresh the display on the main thread to show the article
     */
    private final Signal.Handler<Operation<OperationProgress>> _downloadAndParseRemovedHandler = new Signal.Handler<Operation<OperationProgress>>() {
        @Override
        public void onDispatch(final Operation<OperationProgress> operation) {
            // Set only inside the synchronized block. onFinishedDownloading then runs outside the
            // lock, and only for the dispatch that first finds the stored operation done.
            boolean downloadCompleted = false;

            OperationState state = operation.getState();
            if (state == OperationState.COMPLETED) {
                DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download completed: %s", DpsLog.getName(_article));
                DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Article (%s) is parsed and installed.", _article.getId());
                // Refresh the display on the main thread.
                _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
            }
            else if(state == OperationState.FAILED) {
                DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download failed: %s", DpsLog.getName(_article));
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(getSplashScreenView() != null) {
                            getSplashScreenView().setThrowable(operation.getThrowable());
                        }
                    }
                });
            }

            // Release the operation once it is done. Mark it as complete for later use
            // outside the synchronized block.
            synchronized (ArticleViewController.this) {
                if (_downloadAndParseOperation != null && _downloadAndParseOperation.isDone()) {
                    _downloadAndParseOperation.getRemovedSignal().remove(_downloadAndParseRemovedHandler);
                    _downloadAndParseOperation = null;
                    downloadCompleted = true;
                }
            }

            if (downloadCompleted) {
                // Only isDone is checked, so this runs after a failed download as well as a
                // completed one.
                onFinishedDownloading();
            }

        }
    };
    private final Signal.Handler<Boolean> _articleContentReadyToDisplayHandler = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(Boolean isReady) {
            // The signal may fire on any thread, so the splash and view work is moved to the UI
            // thread.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Allow the splash screen to fade away if "isReady"
                    if (isReady || getSplashScreenView() == null) {
                        // With no splash screen there is nothing to fade, so the element is marked
                        // ready even when isReady is false.
                        getCollectionElement().setReady(true);
                        DpsLog.i(DpsLogCategory.PERFORMANCE, "Article Rendered: %s", _article.getTitle());
                        hideSplashScreen(SplashScreenView.AnimationType.TWO_STAGE_FADE_AND_HIDE);
                        // Mark this element as displayed for metering
                        _context.getMeteringDwellManager().registerDisplayedElement(_collectionElement);
                        // Detach this handler after the first call
                        _contentController.removeReadyToDisplayHandler(_articleContentReadyToDisplayHandler);
                        // The handler has detached itself just above, so later ready signals from
                        // this content controller no longer reach it.
                        onFinishedLoading();
                    }
                }
            });

        }
    };

    /**
     * Indicates the accessState on the associated Article has been changed
     * This may indicate that consumers now have access (necessitating an update)
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Article>> changes) {

            // Only an entry named accessState triggers a refresh. Each matching entry posts the
            // same runnable.
            for (PropertyChange<Article> change : changes) {

                // A changed access state may change whether this article needs to be paywalled
                if ("accessState".equals(change.getPropertyName())) {
                    _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                }
            }
        }
    };

    /**
     * Handle authentication events
     * App may have become newly signed in and need an article update
     */
    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<AuthenticationModel>> data) {
            for (PropertyChange<AuthenticationModel> change : data) {
                // The metrics refresh runs on any isSignedIn change, sign-out included. A forced
                // article update happens only when the user is now signed in and the article is
                // not FREE.
                if ("isSignedIn".equals(change.getPropertyName())) {
                    _collectionEvents.updateMetrics(_context.getCollection());

                    if (_authenticationModel.isSignedIn() && _article.getAccessState() != AccessState.FREE) {
                        _needsArticleUpdate = true;
                        _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                    }
                }
                else if ("hasAuthentication".equals(change.getPropertyName())) {
                    // A hasAuthentication change re-runs the display decision without forcing an
                    // article update.
                    _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                }
            }
        }
    };

    /**
     * Handle entitlement events.
     * App may have become newly entitled to the article's contents.
     */
    private final Signal.Handler<List<String>> _entitlementsChangedHandler = new Signal.Handler<List<String>>() {
        @Override
        public void onDispatch(List<String> data) {
            // A copy is taken so that adding the collection's product ids does not add to the list
            // the article returned.
            List<String> productIds = new ArrayList<>(_article.getProductIds());
            productIds.addAll(_collectionElement.getCollection().getProductIds());

            // Acts only when a changed entitlement matches an article or collection product id.
            // For example, data [a] against product ids [b, a] is not disjoint, so the update
            // runs; data [c] is skipped.
            if (!Collections.disjoint(data, productIds)) {
                _needsArticleUpdate = true;
                _collectionEvents.updateMetrics(_context.getCollection());
                _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
            }
        }
    };

    private final Signal.Handler<Boolean> _previewsDepletedHandler = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(final Boolean previewsDepleted) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Content is torn down only when previews are depleted and this article can no
                    // longer be previewed. An article that can still preview keeps its content.
                    if (previewsDepleted && !_article.canPreview()) {
                        // Any pending download is stopped before the content view is removed and
                        // the content controller unloaded.
                        cancelDownloadAndParse();
                        if (_contentController != null) {
                            View contentView = _contentController.getView();
                            _articleView.removeView(contentView);
                            _context.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);
                            _contentController.unloadController();
                            // Clearing the field lets a later updateArticleDisplay build new
                            // content or show the paywall.
                            _contentController = null;
                            _memoryManager.onLifecycleWindowsInvalidated();
                        }
                    }
                }
            });
        }
    };

    ArticleViewController(CollectionContext context,
                          CollectionElement collectionElement,
                          Article article,
                          int distanceFromFocusElement,
                          int viewableElementIndex,
                          boolean visibleToUser,
                          boolean preventContentLoading,
                          ViewFactory viewFactory,
                          BackgroundExecutor backgroundExecutor,
                          ThreadUtils threadUtils,
                          DeviceUtils deviceUtils,
                          SignalFactory signalFactory,
                          ArticleViewUtils articleViewUtils) {
        super(context, collectionElement, article, distanceFromFocusElement, viewableElementIndex, preventContentLoading, viewFactory, backgroundExecutor, threadUtils, deviceUtils, signalFactory);

        // A null collection element is rejected before any dependencies are injected.
        if(collectionElement == null) {
            throw new IllegalArgumentException("Article must not be null");
        }

        // Fills the @Inject fields from the application graph. This must precede their use below,
        // for example _purgeManager and _entitlementService.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        this._article = article;
        this._distanceFromFocusElement = distanceFromFocusElement;
        this._visibleToUser = visibleToUser;

        // _viewFactory and _context are inherited from the superclass.
        _articleView = _viewFactory.createArticleView(_context.getActivity());

        // Register this controller to prevent the article from being cleaned up while it is displayed.
        _purgeManager.registerPurgeBlocker(_article, this, false);

        // Respond to changes to the article access state
        _article.getChangedSignal().add(_articleChangeHandler);
        // _authenticationModel is inherited. This handler and the other three registered here are
        // removed again in unloadController.
        _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);

        // Decided before the first updateArticleDisplay, so that call knows whether to start an
        // update operation.
        _needsArticleUpdate = articleViewUtils.needsUpdateOperation(_article, _collectionElement.getCollection());
        _entitlementService.getPreviewsDepletedSignal().add(_previewsDepletedHandler);
        _entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);

        // The first display decision runs inside the constructor, so the controller must be
        // constructed on the main thread or updateArticleDisplay throws.
        updateArticleDisplay();
    }

    @Override
    public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex) {
        // After the superclass handles the new value, _maxDimension is forwarded to any existing
        // content controller.
        super.setMaxDimensions(maxDimensions, viewableElementIndex);
        if (_contentController != null) {
            _contentController.setMaxDimensions(_maxDimension, viewableElementIndex);
        }
    }

    /**
     * Runs on main thread ONLY or will throw an exception.
     */
    boolean updateArticleDisplay() {
        // Becomes true only on the branch that creates and attaches a content controller.
        boolean processingComplete = false;

        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must update display on main thread");
        }

        // Do not continue if a content controller has been set
        if (_contentController != null) {
            return false;
        }

        // If only a shell is loaded, we need to update the article
        if (!_article.isShell() && (!_needsArticleUpdate || !_networkUtils.isOnline())) {
            AccessState accessState = _article.getAccessState();

            // Check access state
            boolean isCollectionEntitled = _collectionElement.getCollection().isEntitled();

            // Shows the paywall when neither the collection nor the article is entitled and the
            // article is PROTECTED, or METERED with no preview left. For example, METERED with
            // canPreview true falls through to the content branches.
            if (!isCollectionEntitled && !_article.isEntitled() && (accessState == AccessState.PROTECTED ||
                    (accessState == AccessState.METERED && _article.canPreview() == false))) {
                showPaywall();
                _context.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);
            } else {
                hidePaywall();
                // A pending upgrade takes precedence over installed content: the splash screen is
                // shown and a download is requested.
                if (_article.isUpgradePending()) {
                    showSplashScreen(true);
                    downloadAndParseArticle();
                } else if (_article.isInstalled(true) && _article.isParsed() && !_preventContentLoading) {
                    // Get the concrete article view controller
                    _contentController = _controllerFactory.createArticleContentViewController(_context, _collectionElement, _distanceFromFocusElement, _visibleToUser);

                    // Only HTML content controllers show a splash screen at this point. The ready
                    // handler below fades it away later.
                    if (_contentController instanceof HtmlArticleContentViewController) {
                        showSplashScreen(false);
                    }

                    // The handler is registered before the current state is dispatched, so a ready
                    // signal that fires in between is not lost.
                    _contentController.addReadyToDisplayHandler(_articleContentReadyToDisplayHandler);

                    // Dispatch the current ready state so the splash screen can advance
                    _articleContentReadyToDisplayHandler.onDispatch(_contentController.isReadyToDisplay());

                    // Sizing is applied before the content view is inserted at index 0, beneath
                    // any views already in the article view.
                    _contentController.setMaxDimensions(_maxDimension, getViewableElementIndex());

                    // add to the article wrapper
                    _articleView.addView(_contentController.getView(), 0);

                    processingComplete = true;
                } else {
                    // Reached when the article is not both installed and parsed, or when content
                    // loading is prevented. Only the first case downloads. The splash appears only
                    // if the article is not installed, so an installed but unparsed article is
                    // downloaded and parsed without a new splash.
                    if (_article.isParsed() == false || _article.isInstalled(true) == false) {
                        if (!_article.isInstalled(true)) {
                            showSplashScreen(true);
                        }
                        downloadAndParseArticle();
                    }
                }
            }
        } else {
            // Only one update operation runs at a time. While one exists, repeated calls do
            // nothing here and return false.
            if (_articleUpdateOperation == null) {
                showSplashScreen(true);
                _context.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);
                // Update the article before it can be shown
                _articleUpdateOperation = _operationFactory.createArticleUpdateOperationList(_article, _collectionElement.getCollection());
                if (getSplashScreenView() != null) {
                    // No state-to-text map is passed for updates, unlike the download path.
                    getSplashScreenView().setOperation(_articleUpdateOperation, null);
                }
                // The removal handler is added before start, so an operation that finishes quickly
                // is still observed.
                _articleUpdateOperation.getRemovedSignal().add(_articleUpdateRemovedHandler);
                try {
                    _articleUpdateOperation.start(_backgroundExecutor);
                }
                catch (Operation.DoubleStartException e) {
                    // The operation was created just above, so this catch only logs.
                    DpsLog.wtf(DpsLogCategory.ARTICLE_UPDATE, e, "We just created this Operation, it should not be possible to double start it.");
                }
            }
        }

        return processingComplete;
    }

    private void downloadAndParseArticle() {
        // Does nothing while content loading is prevented. setPreventContentLoading posts a
        // refresh when that restriction is lifted.
        if (!_preventContentLoading) {
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download started: %s", DpsLog.getName(_article));
            synchronized (this) {
                // An existing request is reused. The null check under the lock keeps this
                // controller from requesting the same download twice.
                if(_downloadAndParseOperation == null) {
                    // Listen for the article's completed download and parse operation
                    _downloadAndParseOperation = (OperationBucket) _context.getCollectionDownloadManager().requestArticleDownload(_context.getCollection(),
                                                                                                                                  _collectionElement,
                                                                                                                                  _article,
                                                                                                                                  getViewableElementIndex(),
                                                                                                                                  false);
                    _context.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);
                    if(getSplashScreenView() != null) {
                        getSplashScreenView().setOperation(_downloadAndParseOperation, _splashScreenDownloadingTextMap);
                    }
                    _downloadAndParseOperation.getRemovedSignal().add(_downloadAndParseRemovedHandler);
                    // The operation may already be done, so dispatch to the handler explicitly.
                    // The handler ignores an operation that is not done.
                    _downloadAndParseRemovedHandler.onDispatch(_downloadAndParseOperation);
                }
            }
        }
    }

    /**
     * Detaches the handler first, so the removal handler does not run for this operation. The
     * download is cancelled only if it is still running; a finished operation is simply released.
     */
    private void cancelDownloadAndParse() {
        synchronized (this) {
            if(_downloadAndParseOperation != null) {
                _downloadAndParseOperation.getRemovedSignal().remove(_downloadAndParseRemovedHandler);
                if(!_downloadAndParseOperation.isDone()) {
                    _context.getCollectionDownloadManager().cancelDownloadRequest(_collectionElement);
                }
                _downloadAndParseOperation = null;
            }
        }
    }

    @Override
    public void unloadController() {
        super.unloadController();

        // Alert the collection element it is close to destruction
        // and should not be marked as ready.
        CollectionElement collectionElement = getCollectionElement();
        if(collectionElement != null) {
            collectionElement.setReady(false);
        }

        // Removes the four handlers added in the constructor, so the article, the authentication
        // model and the entitlement service stop calling into this controller.
        _article.getChangedSignal().remove(_articleChangeHandler);
        _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
        _entitlementService.getPreviewsDepletedSignal().remove(_previewsDepletedHandler);
        _entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);

        // Stop metering this element.
        _context.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);

        // A pending download is cancelled before the content controller is unloaded and the purge
        // blocker is released.
        cancelDownloadAndParse();

        if (_contentController != null) {
            _contentController.unloadController();
        }

        _purgeManager.unregisterPurgeBlocker(_article, this, false, true);
    }

    @Override
    void setDistanceFromFocusCollectionElement(int distanceFromFocusElement, boolean visibleToUser) {
        super.setDistanceFromFocusCollectionElement(distanceFromFocusElement, visibleToUser);
        // Stored so that a content controller created later receives the latest values. With no
        // content yet, a refresh is posted, which may create it.
        _distanceFromFocusElement = distanceFromFocusElement;
        _visibleToUser = visibleToUser;
        if (_contentController != null) {
            _contentController.setDistanceFromFocusArticle(distanceFromFocusElement, visibleToUser);
        }
        else {
            _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
        }
    }

    @Override
    void updateFlattenedArticlePosition(int distanceFromCurrentEntity) {
        // Zero means this is the current entity, so no position is set. Only HORIZONTAL articles
        // are positioned: a negative distance (before the current entity) sets LAST and a positive
        // one sets FIRST, so -1 gives LAST.
        if (distanceFromCurrentEntity != 0) {
            NavigationController navController = _context.getNavigationController();

            if(distanceFromCurrentEntity < 0 && _article.getLayoutPolicy() == LayoutType.HORIZONTAL) {
                navController.setArticlePosition(_collectionElement, NavigationController.ArticleBoundary.LAST);
            }
            else if(distanceFromCurrentEntity > 0 && _article.getLayoutPolicy() == LayoutType.HORIZONTAL) {
                navController.setArticlePosition(_collectionElement, NavigationController.ArticleBoundary.FIRST);
            }
        }
    }

    @Override
    void setImmediateVisibility(boolean visible) {
        super.setImmediateVisibility(visible);
        // Forwarded only when the visibility actually changes.
        if (_visibleToUser != visible) {
            _visibleToUser = visible;
            if (_contentController != null) {
                _contentController.setImmediateVisibility(visible);
            }
        }
    }

    @Override
    void onLifecycleUpdateStarting() {
        if (_contentController != null) {
            _contentController.onLifecycleUpdateStarting();
        }
    }

    @Override
    void updateWindowSize(WindowSize maxSize) {
        // Without content, the article still consumes one vertical slice of the window.
        if (_contentController == null) {
            maxSize.consumeVerticalSlice();
        }
        else {
            _contentController.updateWindowSize(maxSize);
        }
    }

    @Override
    boolean addMemoryEstimate(WindowLocation location) {
        if (_contentController == null) {
            // With no content there is nothing to estimate, so true is returned.
            return true;
        }
        return _contentController.addMemoryEstimate(location);
    }

    @Override
    void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState contentDisposition) {
        if (_contentController != null) {
            _contentController.setContentLifecycle(windowLocation, contentDisposition);
        }
    }

    @Override
    boolean hasFinishedDownloading() {
        // Downloading counts as finished only once a content controller exists, not when the
        // download operation completes.
        return _contentController != null;
    }

    @Override
    boolean hasFinishedLoading() {
        // True once the ready handler has marked the element ready; unloadController sets it back
        // to false.
        return _collectionElement != null && _collectionElement.isReady();
    }

    @Override
    void setPreventContentLoading(boolean preventContentLoading) {
        // The old value is read before the superclass changes it, so a refresh is posted only on a
        // change from true to false.
        boolean oldValue = _preventContentLoading;
        super.setPreventContentLoading(preventContentLoading);
        if (oldValue && preventContentLoading == false) {
            _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
        }
    }

    @Override
    protected String getSplashScreenTitle() {
        return _article.getTitle();
    }

    @Override
    protected String getPaywallTitle() {
        return _article.getTitle();
    }

    @Override
    protected String getAuthor() {
        return _article.getAuthor();
    }

    @Override
    protected DynamicSizedImageHref getThumbnailUrl() {
        return _article.getDynamicThumbnailHref();
    }

    @Override
    public void setArticleScaleToDefault() {
        if (_contentController != null) {
            _contentController.setContentScaleToDefault();
        }
    }

    @Override
    public EntityView getView() {
        return _articleView;
    }

    static {
        // Runs once at class load and needs the application context by then. ACTIVE and COMPLETED
        // share the downloading text, while PAUSED shows the waiting text.
        final Resources appResources = MainApplication.getAppContext().getResources();
        final String splashScreenDownloading = appResources.getString(R.string.article_splash_screen_downloading);
        _splashScreenDownloadingTextMap.put(OperationState.ACTIVE, splashScreenDownloading);
        _splashScreenDownloadingTextMap.put(OperationState.COMPLETED, splashScreenDownloading);
        _splashScreenDownloadingTextMap.put(OperationState.PAUSED, appResources.getString(R.string.article_splash_screen_waiting));
    }
}
