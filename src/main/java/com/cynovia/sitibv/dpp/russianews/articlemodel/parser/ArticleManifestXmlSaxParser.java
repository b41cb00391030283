/*
 * Reads an article manifest XML stream into an ArticleManifestDescriptor.
 * parseArticleManifestToInternalModel builds a namespace-aware SAX parser with external entities
 * turned off, feeds the stream to an ArticleManifestHandler and wraps any configuration, SAX or
 * I/O failure in ArticleReaderException. The handler runs a small state machine: manifest must be
 * the root, then come its index, overlays and resources children, with resource entries inside
 * resources; other children at those levels are skipped. The stream is closed once parsing ends,
 * whether it succeeded or failed.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleManifestDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.Resource;
import com.cynovia.sitibv.dpp.russianews.utils.BaseXmlParser;
import com.cynovia.sitibv.dpp.russianews.utils.Version;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class ArticleManifestXmlSaxParser extends AbstractXmlSaxParser
{

	private static SAXParser instantiateParser() throws ParserConfigurationException, SAXException
	{
		final SAXParserFactory instance = SAXParserFactory.newInstance();

		// A factory that rejects a feature throws SAXException here; it is ignored, so a parser is
		// still built.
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

	static ArticleManifestDescriptor parseArticleManifestToInternalModel( final InputStream inArticleManifestXml ) throws ArticleReaderException
	{
		try
		{
			final SAXParser parser = instantiateParser();
			final ArticleManifestHandler handler = new ArticleManifestHandler();

			parser.parse(inArticleManifestXml, handler);

			// The handler fills this descriptor while the parse runs, so it is complete only after
			// parse returns.
			return handler._articleManifestDescriptor;
		}
		catch (ParserConfigurationException ex)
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
			close( inArticleManifestXml );
		}
	}

	private static final class ArticleManifestHandler extends BaseHandler
	{
		/**
		 * Created with the handler and filled in place by the parse helpers; the caller receives
		 * this same object.
		 */
		private ArticleManifestDescriptor _articleManifestDescriptor = new ArticleManifestDescriptor();
		/**
		 * Tracks which element the parser is inside: onBeginElement moves one level down and
		 * onEndElement one level up.
		 */
		private State _state = State.WANT_MANIFEST_TAG;

		private ArticleManifestHandler()
		{
		}

		private enum State
		{
			WANT_MANIFEST_TAG,
			INSIDE_MANIFEST_TAG,
			INSIDE_INDEX_TAG,
			INSIDE_OVERLAYS_TAG,
			INSIDE_RESOURCES_TAG,
			INSIDE_RESOURCE_TAG
		}

		private static void parseManifestAttributes( final Attributes attributes, ArticleManifestDescriptor amd ) throws SAXException
		{
			// A version below the minimum aborts the whole parse with SAXException before any
			// other attribute is read.
			amd.formatVersion = Version.fromString( attributes.getValue("version") );
			if (amd.formatVersion.compareTo( MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0 )
			{
				throw new SAXException( "Manifest version is no longer supported.");
			}
			// A missing targetViewer falls back to the package's default viewer version.
			amd.targetViewerVersion = safeParseVersion( attributes.getValue("targetViewer"), ArticleXmlParserConstants.DEFAULT_TARGET_VIEWER_VERSION );

			final String dateModifiedStr = attributes.getValue("dateModified");
			if ( dateModifiedStr != null )
			{
				try
				{
					// An unparseable date is logged as a warning and leaves dateModified as it
					// was, so the parse goes on.
					amd.dateModified = BaseXmlParser.parseDateString( dateModifiedStr );
				}
				catch ( ParseException e )
				{
					DpsLog.w( DpsLogCategory.ARTICLE_PROCESSING, e);
				}
			}
		}

		private static void parseIndexAttributes( final Attributes attributes, ArticleManifestDescriptor amd )
		{
			amd.indexType = attributes.getValue("type");
			amd.indexHRef = attributes.getValue("href");
		}

		private static void parseOverlaysAttributes( final Attributes attributes,  ArticleManifestDescriptor amd )
		{
			amd.overlaysHRef = attributes.getValue("href");
		}

		private void parseResourceAttributes( final Attributes attributes, ArticleManifestDescriptor amd ) throws SAXException
		{
			String hRef = attributes.getValue("href");
			// A missing length counts as 0, but a non-numeric length throws NumberFormatException
			// from Integer.parseInt rather than SAXException. The resource is stored under its
			// href.
			Resource resource = new Resource( hRef, attributes.getValue("type"),
					attributes.getValue("length") == null ? 0 : Integer.parseInt( attributes.getValue("length")), attributes.getValue("md5" ));
			amd.resources.put( hRef, resource );
		}

		@Override
		protected void onBeginElement( final String localName, final Attributes attributes ) throws SAXException
		{
			switch( _state )
			{
				case WANT_MANIFEST_TAG:
					// Any root element other than manifest stops the parse.
					if ( !localName.equals("manifest") )
					{
						throw new SAXException( "Expected either folio or overlays tag");
					}

					parseManifestAttributes(attributes, _articleManifestDescriptor);
					_state = State.INSIDE_MANIFEST_TAG;
					break;

				case INSIDE_MANIFEST_TAG:
					if ( localName.equals("index") )
					{
						_state = State.INSIDE_INDEX_TAG;
						parseIndexAttributes(attributes, _articleManifestDescriptor);
					}
					else if ( localName.equals("overlays") )
					{
						_state = State.INSIDE_OVERLAYS_TAG;
						parseOverlaysAttributes(attributes, _articleManifestDescriptor);
					}
					else if ( localName.equals("resources") )
					{
						_state = State.INSIDE_RESOURCES_TAG;
					}
					else
					{
						// Unknown children of manifest are skipped together with their whole
						// subtree, so the state stays INSIDE_MANIFEST_TAG.
						skipTag(localName);
					}
					break;
				case INSIDE_RESOURCES_TAG:
					if ( localName.equals("resource") )
					{
						_state = State.INSIDE_RESOURCE_TAG;
						parseResourceAttributes(attributes, _articleManifestDescriptor);
					}
					else
					{
						// Only resource elements are read inside resources; anything else is
						// skipped along with its subtree.
						skipTag(localName);
					}
					break;
			}
		}

		@Override
		protected void onEndElement( final String localName, final CharSequence value ) throws SAXException
		{
			switch( _state )
			{
				// Each end tag that reaches this point undoes one step of onBeginElement. End tags
				// of skipped elements never arrive here because BaseHandler consumes them.
				case INSIDE_MANIFEST_TAG:
					_state = State.WANT_MANIFEST_TAG;
					break;
				case INSIDE_INDEX_TAG:
					_state = State.INSIDE_MANIFEST_TAG;
					break;
				case INSIDE_OVERLAYS_TAG:
					_state = State.INSIDE_MANIFEST_TAG;
					break;
				case INSIDE_RESOURCES_TAG:
					_state = State.INSIDE_MANIFEST_TAG;
					break;
				case INSIDE_RESOURCE_TAG:
					_state = State.INSIDE_RESOURCES_TAG;
					break;
			}
		}
	}
}
