/*
 * Reads an article XML stream into an ArticleDescriptor holding a list of page assets, each with
 * content, scrubber or thumbnail renditions. parseArticleXmlToInternalModel sets up a
 * namespace-aware SAX parser without external entities, runs an ArticleXmlHandler over the stream,
 * wraps configuration, SAX and I/O failures in ArticleReaderException and closes the stream in
 * every case. The handler keeps a state for article, content, page and rendition nesting. It
 * builds one asset per page element and adds it to the descriptor when that page ends. Rendition
 * hrefs are resolved against the root URI the caller passes in.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import android.net.Uri;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.LayoutType;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.utils.Version;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class ArticleXmlSaxParser extends AbstractXmlSaxParser
{
	private static SAXParser instantiateParser() throws ParserConfigurationException, SAXException
	{
		final SAXParserFactory instance = SAXParserFactory.newInstance();

		try
		{
			instance.setFeature("http://xml.org/sax/features/namespaces", true);
			// Do not resolve external entities
			instance.setFeature("http://xml.org/sax/features/external-general-entities", false);
			instance.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException ignore)
		{
		}

		return instance.newSAXParser();
	}

	/**
	 * A non-null ad is filled in place and returned, so fields the parser does not set keep their
	 * earlier values; with null, a fresh descriptor is created.
	 */
	static ArticleDescriptor parseArticleXmlToInternalModel(final InputStream inArticleXml, final Uri rootUri, ArticleDescriptor ad) throws ArticleReaderException
	{
		try
		{
			final SAXParser parser = instantiateParser();
			final ArticleXmlHandler articleXmlhandler = new ArticleXmlHandler(rootUri, ad);

			parser.parse( inArticleXml, articleXmlhandler );

			return articleXmlhandler._articleDescriptor;
		}
		catch ( ParserConfigurationException ex)
		{
			throw new ArticleReaderException(ex);
		}
		catch (SAXException ex)
		{
			throw new ArticleReaderException(ex);
		}
		catch (IOException ex)
		{
			throw new ArticleReaderException(ex);
		}
		finally
		{
			close(inArticleXml);
		}
	}

	private static final class ArticleXmlHandler extends BaseHandler
	{
		private ArticleDescriptor _articleDescriptor = new ArticleDescriptor();
		/**
		 * The asset of the page being parsed: set when a page starts and cleared when it ends.
		 */
		private ContentStackAsset _asset;
		private Uri _rootUri = null;
		private State _state = State.WANT_ARTICLE_TAG;

		ArticleXmlHandler( final Uri rootUri, ArticleDescriptor ad )
		{
			_rootUri = rootUri;
			// Replaces the descriptor made by the field initializer.
			_articleDescriptor = ad == null ? new ArticleDescriptor() : ad;
		}

		private enum State
		{
			WANT_ARTICLE_TAG,
			INSIDE_ARTICLE_TAG,
			INSIDE_CONTENT_TAG,
			INSIDE_PAGE_TAG,
			INSIDE_RENDITION_TAG
		}

		private static void parseArticleAttributes( final Attributes attributes, ArticleDescriptor ad ) throws SAXException
		{
			// A version below the minimum aborts the parse with SAXException.
			ad.formatVersion = Version.fromString( attributes.getValue("version") );
			if (ad.formatVersion.compareTo( MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0 )
			{
				throw new SAXException( "Manifest version is no longer supported.");
			}
			// smoothScrolling is true only for the exact text "true". layout is left untouched
			// when absent, and a missing width or height becomes 0.
			ad.isSmoothscrolling = BaseHandler.convertToBoolean( attributes.getValue("smoothScrolling"));

			final String layoutPolicy = attributes.getValue("layout");

			if ( null != layoutPolicy )
			{
				ad.layoutPolicy = LayoutType.fromString(layoutPolicy);
			}

			ad.dimensions = new Dimension( BaseHandler.convertToInt( attributes.getValue("width")),
					BaseHandler.convertToInt(attributes.getValue("height")));
		}

		/**
		 * Renditions are valid only inside a page, where _asset is set. A missing type fails the
		 * parse; otherwise type must be raster, pdf or web in any case, or AssetType.fromString
		 * throws IllegalArgumentException. href is
		 * resolved against the root URI.
		 */
		private void parseRenditionAttributes(final Attributes attributes) throws SAXException
		{
			if ( null == _asset )
			{
				throw new UnsupportedOperationException( "Cannot parse <assetRendition> attributes without current asset" );
			}

			// A missing width or height gives 0, and includesOverlays defaults to false.
			final AssetRendition rend = new AssetRendition();

			final String type = attributes.getValue("type");

			if ( null == type )
			{
				throw new SAXException( "Missing type attribute for asset rendition" );
			}

			rend.type = AssetType.fromString( type );
			rend.source = attributes.getValue("href");

			if ( null == rend.source)
			{
				throw new SAXException( "Missing href attribute for asset rendition" );
			}

			rend.uri = resolveAssetUri(_rootUri, rend.source);
			rend.includesOverlays = BaseHandler.convertToBoolean( attributes.getValue("includesOverlays"));
			rend.size = new Dimension( BaseHandler.convertToInt( attributes.getValue("width")), BaseHandler.convertToInt( attributes.getValue("height")) );

			final String role = attributes.getValue("role");

			// A rendition whose role is none of the three is built and then dropped. Each role may
			// appear only once per page, so a second content, scrubber or thumbnail rendition
			// fails the parse.
			if ( null == role || role.equals("content") )
			{
				// If no role defaults to content.
				if ( null != _asset.content )
				{
					throw new SAXException("Duplicate content rendition in asset tag");
				}
				_asset.content = rend;
			}
			else if ( role.equals("scrubber") )
			{
				if ( null != _asset.scrubber )
				{
					throw new SAXException("Duplicate scrubber rendition in asset tag");
				}
				_asset.scrubber = rend;
			}
			else if ( role.equals("thumbnail") )
			{
				if ( null != _asset.thumbnail )
				{
					throw new SAXException("Duplicate thumbnail rendition in asset tag");
				}
				_asset.thumbnail = rend;
			}
		}

		@Override
		protected void onBeginElement( final String localName, final Attributes attributes ) throws SAXException
		{
			switch( _state )
			{
				case WANT_ARTICLE_TAG:
					if ( !localName.equals("article") )
					{
						// Any root element other than article stops the parse.
						throw new SAXException("Expected article tag");
					}

					parseArticleAttributes(attributes, _articleDescriptor);
					_state = State.INSIDE_ARTICLE_TAG;
					break;

					case INSIDE_ARTICLE_TAG:
						// Only content is read under article; any other child is skipped along
						// with its subtree.
						if ( localName.equals("content") )
						{
							_state = State.INSIDE_CONTENT_TAG;
						}
						else
						{
							// Unsupported content, skip.
							skipTag(localName);
						}
						break;

					case INSIDE_CONTENT_TAG:
						if ( localName.equals("page") )
						{
							// A fresh asset for each page, so renditions from one page never carry
							// into the next.
							_asset = new ContentStackAsset();
							_state = State.INSIDE_PAGE_TAG;
						}
						else
						{
							// Unsupported content, skip.
							skipTag(localName);
						}
						break;

					case INSIDE_PAGE_TAG:
						// Unlike the other levels, any child of page other than rendition fails
						// the parse instead of being skipped.
						if ( localName.equals("rendition") )
						{
							parseRenditionAttributes(attributes);
							_state = State.INSIDE_RENDITION_TAG;
						}
						else
						{
							throw new SAXException("Expected rendition tag" );
						}
						break;
			}
		}

		@Override
		protected void onEndElement( final String localName, final CharSequence value ) throws SAXException
		{
		switch( _state )
		{
			case INSIDE_ARTICLE_TAG:
				_state = State.WANT_ARTICLE_TAG;
				break;

			case INSIDE_CONTENT_TAG:
				_state = State.INSIDE_ARTICLE_TAG;
				break;

			case INSIDE_PAGE_TAG:
				// The localName check means only the page's own end tag finishes the asset. A page
				// without a content rendition fails the parse, even if it has a scrubber or
				// thumbnail.
				if ( localName.equals("page") )
				{
					// The end of the rendition/page. Depending on what's available in the rendition
					// do some processing into a more friendly internal representation.
					if ( _asset == null || _asset.content == null)
					{
						throw new SAXException("Missing content asset rendition in asset");
					}
					else
					{
						if ( _articleDescriptor.assets == null )
						{
							// The asset list is created lazily, so an article with no pages leaves
							// assets null unless the caller's descriptor already had a list.
							_articleDescriptor.assets = new ArrayList<>();
						}
						_articleDescriptor.assets.add( _asset );
					}
					_asset = null;
					_state = State.INSIDE_CONTENT_TAG;
				}
				break;
			// Returning to the page state lets sibling renditions follow.
			case INSIDE_RENDITION_TAG:
				_state = State.INSIDE_PAGE_TAG;
				break;
			}
		}
	}
}
