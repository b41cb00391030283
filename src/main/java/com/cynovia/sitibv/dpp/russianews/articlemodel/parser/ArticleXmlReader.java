package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import android.graphics.Rect;
import android.net.Uri;

import com.cynovia.sitibv.dpp.russianews.articlemodel.Asset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.HtmlAsset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.LayoutType;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Overlay;
import com.cynovia.sitibv.dpp.russianews.articlemodel.PdfAsset;
import com.cynovia.sitibv.dpp.russianews.articlemodel.RasterAsset;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Tile;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads an article's index XML and its overlays XML into an ArticleDescriptor holding the
 * article's tiles (one per page) with their overlays.
 */
@Singleton
public class ArticleXmlReader
{
	@Inject
	public ArticleXmlReader()
	{
	}

	/**
	 * Both streams are closed before the call returns.
	 *
	 * @param article the article being read, named in the log
	 * @param inArticleXml the index XML
	 * @param inOverlaysXml the overlays XML, or null when the article has none
	 * @param root the article's folder, against which the files' references resolve
	 * @param isTrustedContent whether the article's web view overlays are trusted
	 * @return the article's dimensions, layout, pages as tiles and all top-level overlays; each
	 *         overlay is also in the tile it starts on, with bounds relative to that tile
	 */
	public ArticleDescriptor readArticleXml(final Article article, final InputStream inArticleXml, final InputStream inOverlaysXml,
											final File root, final boolean isTrustedContent) throws ArticleReaderException
	{
		try
		{
			final Uri rootUri = Uri.fromFile(root);
			final ArticleDescriptor descriptor = ArticleXmlSaxParser.parseArticleXmlToInternalModel(inArticleXml, rootUri, null);
			final List<Overlay> overlays = inOverlaysXml == null ? new ArrayList<Overlay>()
					: OverlaysXmlSaxParser.parseOverlaysXmlToInternalModel(inOverlaysXml, rootUri, isTrustedContent);
			buildTiles(descriptor, overlays);

			DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Read article %s: %d pages, %d overlays",
					article != null ? article.getId() : null, descriptor.tiles.size(), overlays.size());
			return descriptor;
		}
		finally
		{
			AbstractXmlSaxParser.close(inArticleXml);
			AbstractXmlSaxParser.close(inOverlaysXml);
		}
	}

	/**
	 * Makes a tile of each page and puts each overlay on the tile that holds its top left corner.
	 * Vertical articles (the default) stack their pages, horizontal ones put them side by side;
	 * each page is scaled to the article's width, or height, keeping its aspect ratio.
	 */
	static void buildTiles(final ArticleDescriptor descriptor, final List<Overlay> overlays)
	{
		final List<ContentStackAsset> pages = descriptor.assets != null ? descriptor.assets : new ArrayList<ContentStackAsset>();
		if ((descriptor.dimensions == null || !descriptor.dimensions.isValid()) && !pages.isEmpty() && pages.get(0).content.size.isValid())
		{
			descriptor.dimensions = pages.get(0).content.size;
		}
		final Dimension article = descriptor.dimensions;
		final boolean horizontal = descriptor.layoutPolicy == LayoutType.HORIZONTAL;

		final List<Tile> tiles = new ArrayList<Tile>();
		int offset = 0;
		for (ContentStackAsset page : pages)
		{
			final Dimension size = page.content.size.isValid() ? page.content.size : article;
			final Rect bounds;
			if (horizontal)
			{
				final int width = Math.round((float) size.width * article.height / size.height);
				bounds = new Rect(offset, 0, offset + width, article.height);
				offset += width;
			}
			else
			{
				final int height = Math.round((float) size.height * article.width / size.width);
				bounds = new Rect(0, offset, article.width, offset + height);
				offset += height;
			}
			tiles.add(new Tile(tiles.size(), asset(page.content, size), size, bounds, asset(page.thumbnail, null), asset(page.scrubber, null)));
		}

		for (Overlay overlay : overlays)
		{
			final Tile tile = tileAt(tiles, overlay.bounds.left, overlay.bounds.top);
			if (tile != null)
			{
				overlay.bounds.offset(-tile.bounds.left, -tile.bounds.top);
				tile.overlays.add(overlay);
			}
			else
			{
				DpsLog.w(DpsLogCategory.ARTICLE_PROCESSING, "Overlay %s at %s lies on no page", overlay.id, overlay.bounds);
			}
		}

		descriptor.tiles = tiles;
		descriptor.overlays = overlays;
	}

	private static Tile tileAt(final List<Tile> tiles, final int x, final int y)
	{
		for (Tile tile : tiles)
		{
			if (tile.bounds.contains(x, y))
			{
				return tile;
			}
		}
		return null;
	}

	/**
	 * The model asset of a rendition; null for no rendition. A rendition without a size takes the
	 * fallback size.
	 */
	private static Asset asset(final AssetRendition rendition, final Dimension fallbackSize)
	{
		if (rendition == null)
		{
			return null;
		}
		final Dimension size = rendition.size.isValid() || fallbackSize == null ? rendition.size : fallbackSize;
		switch (rendition.type)
		{
			case PDF:
				return new PdfAsset(rendition.uri, rendition.source, OverlaysXmlSaxParser.pdfPageIndex(rendition.source), size);
			case HTML:
				return new HtmlAsset(rendition.uri, rendition.source, size);
			case RASTER:
			default:
				return new RasterAsset(rendition.uri, rendition.source, size);
		}
	}
}
