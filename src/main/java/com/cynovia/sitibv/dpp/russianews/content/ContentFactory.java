/*
 * Builds the views that display a collection tile or HTML content. contentForTile picks a path
 * from the runtime type of the tile's content: raster content gets a foreground view over an
 * optional thumbnail background, while PDF content also gets a viewport view and a scale fitted to
 * the tile. Each asset view gets a renderer from the injected RendererFactory and the shared
 * SignalFactory, and the layers are combined into one CrossfadeView. Both injected fields must be
 * set before any method here runs.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import android.graphics.Rect;
import android.net.Uri;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PdfAsset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.RasterAsset;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Tile;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentFactory {

    @Inject
    RendererFactory _rendererFactory;
    @Inject
    SignalFactory _signalFactory;

    @Inject
    public ContentFactory() {

    }

    /**
     * Shorthand for the full overload with sub-page index 0 and no sub-page region.
     */
    public CrossfadeView contentForTile(CollectionContext context, Article article, Tile tile, float anchorScale) {
        return contentForTile(context, article, tile, 0, null, anchorScale);
    }

    /**
     * Returns null when the tile is null or its content is neither a RasterAsset nor a PdfAsset;
     * subPageIndex is not read here.
     */
    public CrossfadeView contentForTile(CollectionContext context, Article article, Tile tile, int subPageIndex, Rect subPageRegion, float anchorScale) {
        CrossfadeView view = null;
        if (tile != null) {
            RasterAsset browseThumb = null;
            // A browse thumbnail of any other type is ignored, which leaves the tile with no
            // thumbnail background.
            if (tile.browseThumbnail instanceof RasterAsset) {
                browseThumb = (RasterAsset)tile.browseThumbnail;
            }

            if (tile.content instanceof RasterAsset) {
                view = contentForRasterAsset(context, article, (RasterAsset)tile.content, browseThumb, anchorScale);
            } else if (tile.content instanceof PdfAsset) {
                view = contentForPdfAsset(context, article, tile, browseThumb, subPageRegion, anchorScale);
            }
        }

        return view;
    }

    private CrossfadeView contentForRasterAsset(CollectionContext context, Article article, RasterAsset content, RasterAsset thumbnail, float anchorScale) {
        AssetView view = null;
        AssetView foregroundView = null;

        // Without a thumbnail the background stays null and the crossfade gets only a foreground
        // layer.
        if (thumbnail != null) {
            view = new AssetView(
                context,
                thumbnail,
                _rendererFactory.rendererForAsset(article, thumbnail),
                LoadPriority.ContentType.TILE_BACKGROUND,
                anchorScale,
                1.0f,
                _signalFactory);
        }

        foregroundView = new AssetView(
            context,
            content,
            _rendererFactory.rendererForAsset(article, content),
            LoadPriority.ContentType.TILE_FOREGROUND,
            anchorScale,
            1.0f,
            _signalFactory);

        // Raster tiles have no viewport layer, so null is passed in its place.
        return new CrossfadeView(context.getActivity(), LoadPriority.ContentType.TILE_BACKGROUND, view, foregroundView, null, _signalFactory, -1);
    }

    private CrossfadeView contentForPdfAsset(CollectionContext context, Article article, Tile tile, RasterAsset thumbnail, Rect subPageRegion, float anchorScale) {
        PdfAsset content = (PdfAsset) tile.content;
        DpsLog.d(DpsLogCategory.ARTICLE_VIEW, "Generating pdf tile view: %s -- %s -- %s", content.uri, ((thumbnail == null) ? null : thumbnail.uri), subPageRegion);
        AssetView view = null;
        AssetView foregroundView = null;
        AssetView viewportView = null;
        float scalingFactorAdjuster;

        // The adjuster maps the tile's native width to the width it is shown at: with
        // fit-to-screen, a tile bounded to 512 pixels whose dimensions are 1024 wide gives 0.5;
        // otherwise an article 768 wide over a tile 384 wide gives 2.0. The float cast keeps the
        // division from truncating to an integer.
        Dimension articleDimensions = article.getDimensions();
        if (article.isFitToScreen()) {
            scalingFactorAdjuster = (float)tile.bounds.width() / tile.dimensions.width;
        } else {
            scalingFactorAdjuster = (float)articleDimensions.width / tile.dimensions.width;
        }

        // A zero result, for example from a bounds width of 0, is replaced with 1.0 and logged, so
        // the views below never receive a scale of 0.
        if (scalingFactorAdjuster == 0) {
            scalingFactorAdjuster = 1.0f;
            DpsLog.w(DpsLogCategory.ARTICLE_VIEW, "Scaling factor adjuster was calculated to be 0 for %s", content.uri);
        }

        // A sub-page region takes precedence over the thumbnail: the background then renders that
        // region of the PDF itself, so an adjuster of 2.0 gives a background scale of 0.25.
        if (subPageRegion != null) {
            view = new AssetView(
                context,
                content,
                _rendererFactory.rendererForPdfAsset(article, content, false, subPageRegion),
                LoadPriority.ContentType.TILE_BACKGROUND,
                anchorScale,
                scalingFactorAdjuster / 8, // background is rendered at an eighth of the foreground scale
                _signalFactory);
        } else if (thumbnail != null) {
            view = new AssetView(
                    context,
                    thumbnail,
                    _rendererFactory.rendererForAsset(article, thumbnail),
                    LoadPriority.ContentType.TILE_BACKGROUND,
                    anchorScale,
                    scalingFactorAdjuster,
                    _signalFactory);
        }

        // Fit-to-screen articles use a plain AssetView for the foreground; others use
        // PdfAssetView, which needs the renderer cast to PdfAssetRenderer, so rendererForPdfAsset
        // must return that type here or the cast throws ClassCastException.
        if (article.isFitToScreen()) {
            foregroundView = new AssetView(
                context,
                content,
                _rendererFactory.rendererForPdfAsset(article, content, false, subPageRegion),
                LoadPriority.ContentType.TILE_FOREGROUND,
                anchorScale,
                scalingFactorAdjuster,
                _signalFactory);
        } else {
            foregroundView = new PdfAssetView(
                context,
                content,
                (PdfAssetRenderer) _rendererFactory.rendererForPdfAsset(article, content, false, subPageRegion),
                LoadPriority.ContentType.TILE_FOREGROUND,
                anchorScale,
                scalingFactorAdjuster,
                _signalFactory);
        }

        // Created for every PDF tile; its renderer differs from the foreground one only by passing
        // true as the third argument.
        viewportView = new AssetView(
            context,
            content,
            _rendererFactory.rendererForPdfAsset(article, content, true, subPageRegion),
            LoadPriority.ContentType.TILE_VIEWPORT,
            anchorScale,
            scalingFactorAdjuster,
            _signalFactory);

        return new CrossfadeView(context.getActivity(), LoadPriority.ContentType.TILE_BACKGROUND, view, foregroundView, viewportView, _signalFactory, -1);
    }

    /**
     * The collection element's content must be an Article or the cast throws; its named anchor,
     * taken through getAndResetNamedAnchor, is handed to the new view.
     */
    public HtmlAssetView getContentForHtmlUri(CollectionContext context, CollectionElement collectionElement, Uri uri, boolean isMigrated) {
        DpsLog.v(DpsLogCategory.HTML, "getContentForHtmlUri");
        return new HtmlAssetView(context, collectionElement, uri, LoadPriority.ContentType.TILE_FOREGROUND, ((Article)collectionElement.getContentElement()).getAndResetNamedAnchor(), _signalFactory, isMigrated);
    }
}
