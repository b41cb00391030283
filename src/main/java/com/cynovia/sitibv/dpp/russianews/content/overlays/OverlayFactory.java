/*
 * Turns article overlay model objects into the view objects that render them. contentForOverlay
 * dispatches on the overlay's runtime type, giving each view class only the injected helpers it
 * needs. Image overlays may be wrapped in a crossfade view that combines thumbnail, main and PDF
 * viewport layers. Hyperlink overlays are first rewritten as button overlays with a click binding
 * and then built as buttons. The factory's collaborators are set by field injection after
 * construction, so no view should be built before injection is done; the factory also supplies
 * state views and audio notification parts.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Asset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.AudioOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ButtonOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.HyperlinkOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ImageOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ImagePanOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ImageSequenceOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.MultiStateOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OnEventOverlayBinding;
import com.cynovia.sitibv.dpp.russianews.articlemodel.OpenLinkAction;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PdfAsset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.RasterAsset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.ScrollableFrameOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.VideoOverlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.WebviewOverlay;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils;
import com.cynovia.sitibv.dpp.russianews.collectionview.model.VideoOverlayViewModel;
import com.cynovia.sitibv.dpp.russianews.content.LoadPriority;
import com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager;
import com.cynovia.sitibv.dpp.russianews.content.RendererFactory;
import com.cynovia.sitibv.dpp.russianews.content.overlays.web.WebOverlayView;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.image.BitmapFactory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils;
import com.cynovia.sitibv.dpp.russianews.utils.MediaUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Collaborators are package-visible fields that the injection adapter assigns after the empty
 * constructor runs, and they remain null until then.
 */
@Singleton
public class OverlayFactory {

    @Inject
    RendererFactory _rendererFactory;

    @Inject
    ArticleViewUtils _articleViewUtils;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    SignalFactory _signalFactory;

    @Inject
    BitmapUtils _bitmapUtils;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    MediaPlaybackManager _mediaManager;

    @Inject
    MediaUtils _mediaUtils;

    public OverlayFactory() {

    }

    /**
     * Returns null for any overlay type not listed here, for an image overlay with no asset, and
     * for a hyperlink overlay with no bounds, so callers must handle null. The instanceof chain is
     * checked in order, so a subclass must be tested before any type it extends in order to reach
     * its own branch.
     */
    public IOverlayView contentForOverlay(CollectionContext context, Article article, Overlay overlay, final float scale, IOverlayDataStore overlayDataStore) {
        IOverlayView overlayView = null;

        if (overlay instanceof ImageOverlay) {
            overlayView = contentForImageOverlay(context, article, (ImageOverlay)overlay, scale);
        } else if (overlay instanceof HyperlinkOverlay) {
            overlayView = contentForHyperlinkOverlay(context, article, (HyperlinkOverlay)overlay, overlayDataStore);
        } else if (overlay instanceof MultiStateOverlay) {
            overlayView = new MultiStateOverlayView(context, article, (MultiStateOverlay)overlay, overlayDataStore, this, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils);
        } else if (overlay instanceof ButtonOverlay) {
            overlayView = contentForButtonOverlay(context, article, (ButtonOverlay)overlay, overlayDataStore);
        } else if (overlay instanceof WebviewOverlay) {
            overlayView = new WebOverlayView(context, article, (WebviewOverlay)overlay, overlayDataStore, _signalFactory, _threadUtils);
        } else if (overlay instanceof VideoOverlay) {
            // Unlike the other branches, the video view's model comes from the collection context,
            // looked up by overlay, article and collection element, rather than from the overlay
            // itself. The cast assumes that this lookup returns a VideoOverlayViewModel.
            overlayView = new VideoOverlayView(context, article, (VideoOverlayViewModel) context.getOverlay(overlay, article, context.getCollectionElement()), _signalFactory);
        } else if (overlay instanceof ScrollableFrameOverlay) {
            overlayView = new ScrollableFrameOverlayView(context, article, (ScrollableFrameOverlay) overlay, scale, _signalFactory);
        } else if (overlay instanceof ImageSequenceOverlay) {
            overlayView = new ImageSequenceOverlayView(context, article, (ImageSequenceOverlay) overlay, _bitmapUtils);
        } else if (overlay instanceof ImagePanOverlay) {
            overlayView = new ImagePanOverlayView(context, article, (ImagePanOverlay) overlay, scale, _signalFactory);
        } else if (overlay instanceof AudioOverlay) {
            overlayView = new AudioOverlayView(context, article, (AudioOverlay) overlay, _executor, _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory);
        }

        return overlayView;
    }

    /**
     * Builds up to three layers. There is an optional thumbnail layer at OVERLAY_BACKGROUND
     * priority and a main layer at OVERLAY priority. A PDF asset also gets a viewport layer at
     * OVERLAY_VIEWPORT priority.
     */
    private IOverlayView contentForImageOverlay(CollectionContext context, Article article, ImageOverlay overlay, final float scale) {
        IOverlayView overlayView = null;

        // A null asset is logged and yields null rather than an empty view.
        if (overlay.asset == null) {
            DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", overlay.id);
        } else {
            // PDF assets are not rendered to a bitmap, while every other asset type is. The same
            // flag is applied to every layer of this overlay.
            boolean renderToBitmap = !(overlay.asset instanceof PdfAsset);
            ImageOverlayView thumbnailView = null;

            if (overlay.thumbnail != null) {
                // The thumbnail always uses the generic asset renderer, even when the main asset
                // is a PDF.
                thumbnailView = new ImageOverlayView(context, article, overlay, overlay.thumbnail, _rendererFactory.rendererForAsset(article, overlay.thumbnail), LoadPriority.ContentType.OVERLAY_BACKGROUND, scale, _signalFactory, renderToBitmap);
            }

            // A PDF asset gets the PDF renderer with the flag set to false, while the viewport
            // layer below uses true.
            IOverlayView view = new ImageOverlayView(context, article, overlay, overlay.asset,
                    overlay.asset instanceof PdfAsset
                            ? _rendererFactory.rendererForPdfAsset(article, (PdfAsset)overlay.asset, false, null)
                            : _rendererFactory.rendererForAsset(article, overlay.asset),
                    LoadPriority.ContentType.OVERLAY, scale, _signalFactory, renderToBitmap);

            ImageOverlayView viewportView = null;
            if (overlay.asset instanceof PdfAsset) {
                viewportView = new ImageOverlayView(context, article, overlay, overlay.asset, _rendererFactory.rendererForPdfAsset(article, (PdfAsset)overlay.asset, true, null), LoadPriority.ContentType.OVERLAY_VIEWPORT, scale, _signalFactory, renderToBitmap);
            }

            // When only the main layer exists, that view is returned directly; otherwise the
            // crossfade view receives any missing layer as null. For example, a raster asset with
            // a thumbnail gives a crossfade whose viewport slot is null, and a raster asset
            // without a thumbnail returns the plain view.
            if (viewportView != null || thumbnailView != null) {
                overlayView = new CrossfadeOverlayView(context.getActivity(), LoadPriority.ContentType.OVERLAY, thumbnailView, view, viewportView, _signalFactory, article, overlay, -1);
            } else {
                overlayView = view;
            }

            // The description is set on the outer view, so when there is a crossfade wrapper it
            // goes on the wrapper and not on the inner layers.
            if (overlay.contentDescriptionForAutomation != null) {
                overlayView.getView().setContentDescription(overlay.contentDescriptionForAutomation);
            }
        }

        return overlayView;
    }

    /**
     * Adapts a hyperlink into a button overlay with the same id and bounds, so that hyperlinks
     * reuse the button view's tap handling and its up and down state images.
     */
    private ButtonOverlayView contentForHyperlinkOverlay(CollectionContext context, Article article, HyperlinkOverlay overlay, IOverlayDataStore dataStore) {
        ButtonOverlayView view = null;

        // check bounds - if we don't have bounds, we don't render the overlay
        if (overlay.bounds == null) {
            view = null;

        } else {

            ButtonOverlay buttonOverlay = new ButtonOverlay(overlay.id);
            buttonOverlay.bounds = overlay.bounds;

            // The URI text is used as the description only when no description is set. If both the
            // URI and the description are null, the description stays null.
            if ((overlay.uri != null) && (overlay.contentDescriptionForAutomation == null)) {
                buttonOverlay.contentDescriptionForAutomation = overlay.uri.toString();

            } else {
                buttonOverlay.contentDescriptionForAutomation = overlay.contentDescriptionForAutomation;
            }

            // A single click binding opens the link and carries the overlay's
            // navigation-confirmation and open-in-application flags. The URI may be null at this
            // point, because only the bounds were checked.
            OnEventOverlayBinding onTap = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
            OpenLinkAction openLinkAction = new OpenLinkAction(overlay.uri, overlay.requestNavigationConfirmation, overlay.openInApplication);
            onTap.action = openLinkAction;
            buttonOverlay.bindings.add(onTap);

            if (overlay.upStateAssetUri != null) {
                // State images are given the width and height of the bounds, so a 200 by 50 bound
                // produces a 200 by 50 asset dimension.
                Asset asset = new RasterAsset(overlay.upStateAssetUri, overlay.upStateAssetSource, new Dimension(overlay.bounds.width(), overlay.bounds.height()));
                buttonOverlay.normalAsset = asset;
            }
            if (overlay.downStateAssetUri != null) {
                Asset asset = new RasterAsset(overlay.downStateAssetUri, overlay.downStateAssetSource, new Dimension(overlay.bounds.width(), overlay.bounds.height()));
                buttonOverlay.downAsset = asset;
            }

            view = contentForButtonOverlay(context, article, buttonOverlay, dataStore);
        }

        return view;
    }

    private ButtonOverlayView contentForButtonOverlay(CollectionContext context, Article article, ButtonOverlay overlay, IOverlayDataStore dataStore) {

        return new ButtonOverlayView(context, article, overlay, dataStore, _rendererFactory, _signalFactory, _threadUtils, _bitmapUtils);
    }

    /**
     * Builds the view for one state of a multi-state overlay. The state view receives this factory
     * again, along with the article view helpers that no other view built here receives.
     */
    StateView createStateView(CollectionContext context, Article article, MultiStateOverlay.State state, float scale, IOverlayDataStore dataStore) {
        return new StateView(context, article, state, scale, dataStore, this, _articleViewUtils, _threadUtils, _signalFactory);
    }

    /**
     * Uses the application context's package name rather than a caller's Context. Each call
     * returns a new RemoteViews.
     */
    RemoteViews getViewForAudioNotification() {
        // layout resource of the audio notification
        return new RemoteViews(
            MainApplication.getAppContext().getPackageName(),
            R.layout.audio_notification
        );
    }

    /**
     * Returns a new builder on each call; the caller supplies the Context and configures the
     * notification.
     */
    NotificationCompat.Builder getBuilderForAudioNotification(Context context) {
        return new NotificationCompat.Builder(context);
    }

}
