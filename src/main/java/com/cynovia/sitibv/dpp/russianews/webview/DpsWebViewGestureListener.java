package com.cynovia.sitibv.dpp.russianews.webview;

import android.view.MotionEvent;
import android.view.View;

import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.articlemodel.WebviewOverlay;
import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.OnGestureListener;
import com.cynovia.sitibv.dpp.russianews.content.overlays.web.WebOverlayView;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.UriUtils;

/**
 * Gesture handling for a web view. A tap on a created but hidden view loads its content, and the
 * tap is tracked for web overlays.
 */
public class DpsWebViewGestureListener extends OnGestureListener.SimpleOnGestureListener
{
	private final DpsAbstractWebView _dpsWebView;

	public DpsWebViewGestureListener(final DpsAbstractWebView webView)
	{
		_dpsWebView = webView;
	}

	@Override
	public boolean onDown(final MotionEvent e) {
        boolean result = false;

        // The touch down event is only accepted if the control is created
        if (_dpsWebView.getView() != null) {
            // If the control isn't visible, accept the touch down event so it can be shown; if it is visible,
            // only accept it when user interaction is enabled
            if (_dpsWebView.getVisibility() != View.VISIBLE) {
                result = true;
            } else if (_dpsWebView.isUserInteractionEnabled()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        boolean result;

        // Only a created but hidden view handles the tap. A missing or visible view returns false,
        // so the tap is reported as not handled here.
        if ((_dpsWebView.getView() != null) && (_dpsWebView.getVisibility() != View.VISIBLE)) {
            // The control is created but not visible. Force content to be loaded, if necessary.
            if (_dpsWebView.loadContent()) {
                // Content was loaded for a web overlay
                if (_dpsWebView instanceof WebOverlayView) {
                    // The overlay and its uri are used without a null check.
                    WebviewOverlay webOverlay = ((WebOverlayView)_dpsWebView).getArticleOverlay();
                    // Track http and file urls in analytics
                    if (UriUtils.isHttpUri(webOverlay.uri) || UriUtils.isFileUri(webOverlay.uri))
                    {
                        ((WebOverlayView)_dpsWebView).getTracker().trackUrlClick(webOverlay.uri.toString(), AnalyticsTracker.UrlDestination.IN_WEB_VIEWER);
                    }
                }
            }

            // Yes, this event was handled
            result = true;
        } else {
            // The control isn't created or is already visible, so this event wasn't handled
            result = false;
        }

        return result;
    }

    @Override
    public OnGestureListener.Vector2D allowScroll(final OnGestureListener.Vector2D scrollDelta) {
        // This only logs. The delta is returned unchanged, so scrolling is never limited here.
        DpsLog.d(DpsLogCategory.WEBVIEW, "WebOverlayView allowScroll [%d, %d]", scrollDelta.x, scrollDelta.y);
        return scrollDelta;
    }
}
