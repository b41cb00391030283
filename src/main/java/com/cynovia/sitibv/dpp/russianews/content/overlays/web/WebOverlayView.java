/*
 * Shows one web overlay of an article in a Cordova-backed web view and rescales it as the
 * surrounding content zooms. The constructor copies the overlay's URI and display flags into
 * fields inherited from DpsAbstractWebView. It builds a lifecycle delegate from the injected
 * factory and then calls postConstructInitialize. setScalingFactor later scales the inner view by
 * the ratio of current to anchor scale and divides its layout size by the same ratio. The box on
 * screen therefore keeps its size while the page inside it changes scale. The overlay model is
 * returned both as WebviewOverlay and as generic Overlay data.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays.web;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;

import com.cynovia.sitibv.dpp.russianews.analytics.OverlayTracker;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.WebviewOverlay;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.content.IScalableContent;
import com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegateFactory;
import com.cynovia.sitibv.dpp.russianews.content.overlays.IOverlayDataStore;
import com.cynovia.sitibv.dpp.russianews.content.overlays.IOverlayView;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.webview.DpsAbstractWebView;

import javax.inject.Inject;

@SuppressLint("SetJavaScriptEnabled")
public class WebOverlayView extends DpsAbstractWebView implements IScalableContent, IOverlayView {
  @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

  private final WebviewOverlay _overlay;
  private final OverlayTracker _tracker;

  private float _localScalingFactor;
  private int _origWidth;
  private int _origHeight;

  public WebOverlayView(CollectionContext context, Article article, WebviewOverlay overlay, IOverlayDataStore store,
      SignalFactory signalFactory, ThreadUtils threadUtils) {
    super(context, article, overlay.id, article.isMigrated());
    _overlay = overlay;
    _tracker = new OverlayTracker(overlay, article, context.getCollectionElement());

    _uri = _overlay.uri;
    _scaleContentToFit = _overlay.scaleContentToFit;
    _useTransparentBackground = _overlay.useTransparentBackground;
    _userInteractionEnabled = _overlay.userInteractionEnabled;

    // The injected factory is read while still inside the constructor, so the field must already
    // hold a value here, or this line throws NullPointerException.
    _lifecycleDelegate =
        _contentLifecycleDelegateFactory.createWebOverlayLifecycleDelegate(this, overlay.autoStart, overlay.autoStartDelay,
            _context, _backgroundExecutor, signalFactory, threadUtils);
    // Kept after the field assignments above, so anything it reads from them sees the overlay's
    // values rather than defaults.
    postConstructInitialize();

    if (_overlay.contentDescriptionForAutomation != null)
      _dpsCordovaWebView.getView().setContentDescription(_overlay.contentDescriptionForAutomation);

    // Android pivots scaling on the view's centre by default. Moving the pivot to the top-left
    // corner makes setScaleX and setScaleY in setScalingFactor grow or shrink the view from its
    // origin.
    _dpsCordovaWebView.getView().setPivotX(0);
    _dpsCordovaWebView.getView().setPivotY(0);
  }

  public WebviewOverlay getArticleOverlay() {
    return _overlay;
  }

  @Override
  public void unloadContent() {
    super.unloadContent();
  }

  @Override
  public Overlay getData() {
    return _overlay;
  }

  @Override
  public Article getArticle() {
    return (Article) _contentElement;
  }

  /////////////////////////////////////////////// SCALING /////////////////////////////////////////////////

  @Override
  public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect parentViewport, boolean onScaleEnd) {
    // The previous factor is kept so that a call with an unchanged ratio can skip all view work.
    // The field starts at 0, so the first call with a nonzero ratio always applies.
    float prevScaleFactor = _localScalingFactor;

    // Scaling is relative to the anchor scale!
    _localScalingFactor = currentScalingFactor / anchorScalingFactor;
    // Example: an anchor of 2.0 and a current scale of 3.0 give a local factor of 1.5. A later
    // call with 4.0 and 6.0 gives 1.5 again and changes nothing.
    if (Float.compare(_localScalingFactor, prevScaleFactor) != 0) {
      View webView = _dpsCordovaWebView.getView();
      webView.setScaleX(_localScalingFactor);
      webView.setScaleY(_localScalingFactor);

      // Layout size becomes the original size divided by the factor. For example, an original of
      // 400x300 at factor 0.5 is laid out as 800x600, which the 0.5 view scale draws at 400x300.
      // The params object is changed in place.
      if (webView.getLayoutParams() != null) {
        // The original size is captured on the first call that finds layout params, and a stored
        // value below 1 is read again on later calls.
        if (_origHeight < 1) _origHeight = webView.getLayoutParams().height;
        if (_origWidth < 1) _origWidth = webView.getLayoutParams().width;

        // When scaling gets smaller the html content in the webview should get bigger
        webView.getLayoutParams().height = Math.round(_origHeight / _localScalingFactor);
        webView.getLayoutParams().width = Math.round(_origWidth / _localScalingFactor);
      }
    }
  }

  @Override
  public void setViewportWhenScaled(Rect parentViewport, boolean viewInMotion) {
  }

  public OverlayTracker getTracker() {
    return _tracker;
  }
}
