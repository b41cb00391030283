/*
 * Shows one HTML article inside a container view and reports analytics as the article gains focus
 * or is scrolled. The constructor pulls injected helpers from the application graph, works out the
 * article's URI and registers handlers for fragment resume and named-anchor changes.
 * setContentLifecycle creates the web view lazily for any state except EXIT_FAR and forwards the
 * state to its lifecycle delegate. EXIT_FAR goes through unloadController, which tears down the
 * web view and removes the handlers. _signalHandlersRemoved records that removal so that a later
 * lifecycle update registers the handlers again. A focus change to distance 0 fires open and view
 * events, and a change away from 0 persists the collection element.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.content.ContentFactory;
import com.cynovia.sitibv.dpp.russianews.content.HtmlAssetView;
import com.cynovia.sitibv.dpp.russianews.content.IContent;
import com.cynovia.sitibv.dpp.russianews.content.delegates.IContentLifecycle;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.signal.ChangeSignalMessage;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.webview.DpsAbstractWebView;

import javax.inject.Inject;

/**
 * Displays the content of an HTML article in a web view.
 */
public class HtmlArticleContentViewController extends AbstractArticleContentViewController implements DpsAbstractWebView.ScrollListener {

    /**
     * Container that gives each visible child its own full size, so the web view always covers the
     * area chosen in setMaxDimensions.
     */
    private static class HtmlAssetViewContainer extends ViewGroup {
        public HtmlAssetViewContainer(Activity activity) {
            super(activity);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the sizes from the specs whatever their mode, so the container always claims
            // the full offered space.
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int height = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension(width, height);

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Children are measured with AT_MOST bounds, but onLayout stretches each visible
                // child to the full width and height anyway.
                child.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                );
            }

        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = getWidth();
            int h = getHeight();

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Only GONE children are skipped; INVISIBLE children are still laid out at full
                // size.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                child.layout(0, 0, w, h);
            }
        }
    }

    /**
     * Both injected fields are filled by the graph call in the constructor. The constructor uses
     * _articleViewUtils right after that call, so the injection must stay ahead of it.
     */
    @Inject
    ContentFactory _contentFactory;

    @Inject
    ArticleViewUtils _articleViewUtils;

    /**
     * Distance 0 means this is the focused article. The MAX_VALUE default is always replaced in
     * the constructor.
     */
    private int _distanceFromFocusArticle = Integer.MAX_VALUE;

    private final Article _article;
    private final CollectionElement _collectionElement;
    private final Uri _webViewUri;
    private final HtmlAssetViewContainer _webViewContainer;
    private final CollectionEvents _collectionEvents;
    private final ArticleEvents _articleEvents;

    /**
     * Null while unloaded; set only in setContentLifecycle and cleared only in unloadController.
     */
    private HtmlAssetView _webView = null;
    private final Signal.Handler<Void> _fragmentResumedHandler;
    /**
     * True after unloadController has removed both signal handlers, so they are added back at most
     * once per unload.
     */
    private boolean _signalHandlersRemoved = false;

    /**
     * Constructor for the Html Content View Controller.
     *
     * @param context           The collection context
     * @param collectionElement The element holding the article
     */
    public HtmlArticleContentViewController(CollectionContext context, CollectionElement collectionElement, int distanceFromFocusArticle, SignalFactory signalFactory, CollectionEvents collectionEvents, ArticleEvents articleEvents) {
        super(context, signalFactory);
        // Must run before the _articleViewUtils call below, which would otherwise hit a null
        // field.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _collectionElement = collectionElement;
        // The cast throws ClassCastException if the element's content is not an Article.
        _article = (Article) _collectionElement.getContentElement();

        _distanceFromFocusArticle = distanceFromFocusArticle;
        _webViewUri = _articleViewUtils.getHtmlArticleUri(_article);
        _webViewContainer = new HtmlAssetViewContainer(context.getActivity());
        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;

        // On fragment resume, re-sends the focus events only while this is the focused article.
        _fragmentResumedHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void data) {
                if (_distanceFromFocusArticle == 0) {
                    onFocus();
                }
            }
        };
        _context.getFragment().getResumedSignal().add(_fragmentResumedHandler);

        // The anchor handler is a field initializer, which Java runs after super() and before this
        // body, so it is already non-null here.
        _article.getNamedAnchorChangedSignal().add(_namedAnchorChangedHandler);

        // A controller created as the focused article reports open and view right away, without
        // waiting for setDistanceFromFocusArticle.
        if (_distanceFromFocusArticle == 0) {
            onFocus();
        }
    }

    @Override
    public View getView() {
        return _webViewContainer;
    }

    @Override
    public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex) {
        super.setMaxDimensions(maxDimensions, viewableElementIndex);

        // Jupiter-style articles fill their parent; other articles keep their aspect ratio inside
        // maxDimensions.
        if (_articleViewUtils.isJupiterHtmlArticle(_article)) {
            _webViewContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (maxDimensions != null) {
            Dimension articleDimensions = _article.getDimensions();

            float widthScale = (float) maxDimensions.width / (float) articleDimensions.width;
            float heightScale = (float) maxDimensions.height / (float) articleDimensions.height;

            // Using the smaller ratio keeps the article inside both bounds. For example, max
            // 1000x800 with a 500x500 article gives ratios 2.0 and 1.6, so scale 1.6 and a size of
            // 800x800. A null maxDimensions leaves the layout params unchanged.
            float scale = Math.min(widthScale, heightScale);

            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                    (int) ((float) articleDimensions.width * scale),
                    (int) ((float) articleDimensions.height * scale));
            _webViewContainer.setLayoutParams(params);


        }
    }

    @Override
    public void unloadController() {
        // Persists even when no web view was ever created.
        _collectionElement.backgroundPersist();

        if (_webView != null) {
            _webView.removeScrollListener(this);
            _webViewContainer.removeAllViews();
            // The listener is removed and the view detached before the delegate is told about
            // EXIT_FAR, so no scroll callbacks reach this controller during teardown.
            _webView.getLifecycleDelegate().onExitFar();
            _webView = null;
        }

        _context.getFragment().getResumedSignal().remove(_fragmentResumedHandler);
        _article.getNamedAnchorChangedSignal().remove(_namedAnchorChangedHandler);
        _signalHandlersRemoved = true;
    }

    @Override
    public void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean isCenterMostColumn) {

        // Only crossings of distance 0 act. For example, 0 to 2 persists the element, 3 to 0 fires
        // onFocus, and 0 to 0 or 2 to 5 just store the new value.
        if (_distanceFromFocusArticle == 0 && distanceFromFocusArticle != 0) {
            _collectionElement.backgroundPersist();
        } else if (_distanceFromFocusArticle != distanceFromFocusArticle && distanceFromFocusArticle == 0) {
            onFocus();
        }

        _distanceFromFocusArticle = distanceFromFocusArticle;
    }

    private void onFocus() {
        // The open event is sent only when the context has a parent element; the article view
        // event is always sent.
        CollectionElement parentCE = _context.getCollectionElement();
        if (parentCE != null) {
            _collectionEvents.trackOpen(parentCE, _context);
        }
        _articleEvents.trackView(_collectionElement);
    }

    @Override
    public void setImmediateVisibility(boolean isVisible) {

    }

    @Override
    public void onLifecycleUpdateStarting() {

    }
    @Override
    public boolean addMemoryEstimate(WindowLocation location) {
        // Always reports true, without adding any estimate.
        return true;
    }

    @Override
    public void updateWindowSize(WindowSize maxWindowSize) {
        // Each HTML article consumes exactly one vertical slice of the window.
        maxWindowSize.consumeVerticalSlice();
    }

    @Override
    public void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState) {
        if (lifecycleState == IContentLifecycle.LifecycleState.EXIT_FAR) {
            unloadController();
        } else {
            // Restores the handlers removed by an earlier EXIT_FAR before the content is reused.
            if (_signalHandlersRemoved) {
                _context.getFragment().getResumedSignal().add(_fragmentResumedHandler);
                _article.getNamedAnchorChangedSignal().add(_namedAnchorChangedHandler);
                _signalHandlersRemoved = false;
            }
            if (_webView == null) {

                // Builds the web view only once per load; later states reuse it until EXIT_FAR.
                _webView = _contentFactory.getContentForHtmlUri(_context, _collectionElement, _webViewUri, _article.isMigrated());
                _webView.getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                _webView.addScrollListener(this);
                _webViewContainer.addView(_webView.getView());

                _webView.getLifecycleDelegate().addReadyToDisplayHandler(_readyHandler);
                // Calling the handler directly covers content that is already FULL, which would
                // otherwise never dispatch the ready signal after the handler is added.
                _readyHandler.onDispatch(_webView);

            }

            switch (lifecycleState) {
                case IN_VIEW:
                    _webView.getLifecycleDelegate().onInView();
                    break;
                case NEAR:
                    _webView.getLifecycleDelegate().onNear(0, windowLocation);
                    break;
                case FAR:
                    _webView.getLifecycleDelegate().onFar(0, windowLocation);
                    break;
                case OUTSIDE:
                    _webView.getLifecycleDelegate().onOutside();
                    break;
                default:
                    // EXIT_FAR never reaches this switch, so only a state not listed here throws.
                    throw new IllegalStateException("Unhandled lifecycle state: " + lifecycleState);
            }
        }
    }

    @Override
    public void setContentScaleToDefault() {

    }

    @Override
    public void onScrollEnd(DpsAbstractWebView.Direction yDirection) {
        // Only vertical scroll ends are tracked; other directions are ignored.
        if (DpsAbstractWebView.Direction.DOWN == yDirection || DpsAbstractWebView.Direction.UP == yDirection) {
            _articleEvents.trackScroll(_collectionElement);
        }
    }

    private final Signal.Handler<IContent> _readyHandler = new Signal.Handler<IContent>() {

        @Override
        public void onDispatch(IContent data) {
            // Marks ready only at FULL; this handler never sets readiness back to false.
            if (data.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL) {
                setReadyToDisplay(true);
            }
        }
    };

    private Signal.Handler<ChangeSignalMessage<String>> _namedAnchorChangedHandler = new Signal.Handler<ChangeSignalMessage<String>>() {
        @Override
        public void onDispatch(ChangeSignalMessage<String> data) {
            Object sender = data.getSender();
            // Anchor changes from a non-Article sender, or those arriving while no web view is
            // loaded, are ignored, and getAndResetNamedAnchor is then not called.
            if (sender instanceof Article && _webView != null) {
                Article article = (Article) sender;
                String anchor = article.getAndResetNamedAnchor();
                _webView.navToNamedAnchor(anchor);
            }
        }
    };

}
