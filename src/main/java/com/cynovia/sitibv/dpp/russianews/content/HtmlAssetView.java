/*
 * Shows a local HTML asset for one collection element, building on the shared web view base and a
 * lifecycle delegate made by the injected factory. Scroll state is stored on the element:
 * onScrollChanged divides the raw offset by the current scale factor and saves it with the initial
 * scale factor, and scrollToLastSavedPosition multiplies the stored offset by the stored factor to
 * restore it. A named anchor passed at construction takes the place of restoring the saved
 * position. Touches that begin near the left edge are rejected so the drawer can take them.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;

import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.NavigationController;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.CollectionDrawerLayout;
import com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegateFactory;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.ArticleScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.ScrollPosition;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.CalledFromWrongThreadException;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.webview.DpsAbstractWebView;

import javax.inject.Inject;

/**
 * Displays a local HTML asset in a web view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlAssetView extends DpsAbstractWebView {

    @Inject
    ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    DeviceUtils _deviceUtils;
    private final LoadPriority.ContentType _contentType;
    private final CollectionElement _collectionElement;
    private boolean _forceRejectGesture = false;

    public HtmlAssetView(CollectionContext collectionContext, CollectionElement collectionElement, Uri uri,
                         LoadPriority.ContentType contentType, String namedAnchor, SignalFactory signalFactory, boolean inMigration) {
        // Java requires the super call first, so the null check on uri can only run after the base
        // has been built.
        super(collectionContext, collectionElement.getContentElement(), "HTMLArticle", inMigration);
        if (uri == null) {
            throw new IllegalArgumentException("Uri is null");
        }

        _contentType = contentType;
        // Stores the anchor in the base class's holder, which is later read to decide whether to
        // restore the saved scroll position.
        _namedAnchor.set(namedAnchor);
        _uri = uri;
        _scaleContentToFit = true;
        _useTransparentBackground = false;
        _userInteractionEnabled = true;

        // Needs the injected factory and thread helper to be set by this point, because this
        // constructor does not assign them itself.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this, _contentType,
                signalFactory, _threadUtils);

        _collectionElement = collectionElement;
        // Runs after the URI, the flags, the lifecycle delegate and the element are all set.
        postConstructInitialize();
        getView().setContentDescription(collectionElement.getContentElement().getTitle());

        // Without a named anchor, restore the last saved scroll position.
        if (_namedAnchor.get() == null) {
            scrollToLastSavedPosition();
        }
    }

    @SuppressLint("NewApi")
    public void navToNamedAnchor(String namedAnchor) {
        // Throws unless the caller is on the main thread, since loadUrl and reloadContent act on
        // the web view.
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must be called on main/ui thread");
        }

        // Escape the anchor so it cannot break out of the JavaScript string literal
        String escapedAnchor = namedAnchor == null ? null
                : namedAnchor.replace("\\", "\\\\").replace("\"", "\\\"");
        // For example, the anchor a"b produces window.location.hash="a\"b"; with the quote
        // escaped, so the string literal stays closed.
        String jsNavToNamedAnchorCode = "window.location.hash=\"" + escapedAnchor + "\";";
        // Below KitKat the hash is changed in place through a javascript: URL. On newer versions
        // the unescaped anchor is stored and the whole content is reloaded instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadUrl("javascript:" + jsNavToNamedAnchorCode);

        } else {
            _namedAnchor.set(namedAnchor);
            reloadContent();
        }

    }

    /**
     * Saves the scroll position of the current CollectionElement once the web view has loaded.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Ignores callbacks where neither coordinate moved, so an unchanged position is never
        // saved again.
        if (l != oldl || t != oldt) {
            if (_hasLoaded && _collectionElement != null) {
                // Stores the offset without zoom. For example, t=600 at scale factor 2.0 gives
                // 300, and the int cast truncates any fraction.
                float pixelOffset = t / getWebViewClient().getScaleFactor();
                ScrollPosition scrollPosition =
                        new ArticleScrollPosition((int) pixelOffset, getWebViewClient().getInitialScaleFactor());

                _collectionElement.setScrollPosition(scrollPosition,
                        new NavigationController.ScrollDescriptor(this, false), false);

                DpsLog.d(DpsLogCategory.WEBVIEW, "onScrollChanged(%s), scrollPosition saved (%s)", t, scrollPosition);
            }
        }
    }

    @Override
    public boolean rejectOnTouchEvent(MotionEvent event) {
        // Reject gestures that start near the left screen edge, where the drawer opens
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // For example, a press whose rawX is below SWIPE_OPEN_THRESHOLD flags the whole
            // gesture as rejected.
            if (event.getRawX() < CollectionDrawerLayout.SWIPE_OPEN_THRESHOLD) {
                _forceRejectGesture = true;
            } else {
                _forceRejectGesture = false;
            }
        }
        // The decision is made on ACTION_DOWN and kept for every later event of the same gesture.
        return _forceRejectGesture;
    }

    public void scrollToLastSavedPosition() {
        // A null position skips restoring. A position of any other ScrollPosition subclass would
        // throw ClassCastException at this cast.
        ArticleScrollPosition articleScrollPosition = (ArticleScrollPosition) _collectionElement.getScrollPosition();

        if (articleScrollPosition != null) {
            int pixelOffset = articleScrollPosition.getPixelOffset();
            float factor = articleScrollPosition.getScaleFactor();
            // A NaN factor is only logged. The compound multiply below converts NaN to 0, which
            // scrolls to the top.
            if (Float.isNaN(factor)) {
                DpsLog.e(DpsLogCategory.WEBVIEW, "scaleFactor should not be NaN.");
            }
            // The compound assignment casts back to int. For example, 301 × 1.5 = 451.5 becomes
            // 451.
            pixelOffset *= factor;

            DpsLog.d(DpsLogCategory.WEBVIEW, "scrollTo(%s) scaleFactor=%s, pixelOffset=%s", pixelOffset, factor,
                    articleScrollPosition.getPixelOffset());

            scrollTo(0, pixelOffset);
        }
    }

}
